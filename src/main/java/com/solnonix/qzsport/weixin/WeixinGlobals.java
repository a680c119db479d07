/*
 * Holds WeChat's OAuth access-token endpoint and the key names read from its reply. The error keys
 * appear only when that request fails.
 */
package com.solnonix.qzsport.weixin;

/**
 * 微信相关服务器的参数
 *
 */
public class WeixinGlobals {

    /**
     * 获取微信access_token段url
     */
    public static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * 微信access_token段返回参数
     */
    public static final String RESULT_KEY_ACCESS_TOKEN = "access_token";
    /**
     * These keys, like access_token, are read from the same success reply.
     */
    public static final String RESULT_KEY_EXPIRES_IN = "expires_in";
    public static final String RESULT_KEY_REFRESH_TOKEN = "refresh_token";
    public static final String RESULT_KEY_OPENID = "openid";
    public static final String RESULT_KEY_SCOPE = "scope";

    /**
     * 微信access_token段错误返回参数，只发生在微信access_token段出错的情况下
     */
    public static final String RESULT_KEY_ERROR_CODE = "errcode";
    public static final String RESULT_KEY_ERROR_MESSAGE = "errmsg";
}
