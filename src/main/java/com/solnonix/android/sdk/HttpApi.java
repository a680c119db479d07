/*
 * Collects the server address, the URLs derived from it and the request action names. SERVER and
 * the base of the WeChat token endpoint are read from JVM system properties once, at class load,
 * so changing those properties later has no effect here.
 */
package com.solnonix.android.sdk;

/**
 * 服务器接口：唯一的接口地址、各请求的 action 名、头像地址前缀。
 * 服务器地址取自系统属性 qzsport.server（默认 http://localhost:8080，即本机的后台替身），
 * 微信换取 access_token 的地址取自 qzsport.wechat（默认同上）。
 */
public class HttpApi {

	public static final String SERVER = System.getProperty("qzsport.server", "http://localhost:8080");

	/** 所有请求都 POST 到这个地址 */
	public static final String DEFAULT_URL_SUFFIX = SERVER + "/api";

	/** 头像地址前缀：IMG_HEAD_URL + md5(userId) + ".png" */
	public static final String IMG_HEAD_URL = SERVER + "/head/";

	/** 微信 code 换 access_token */
	public static final String WECHAT_ACCESS_TOKEN_URL = System.getProperty("qzsport.wechat", SERVER)
			+ "/sns/oauth2/access_token";

	/**
	 * These are bare action names, not paths, and none of them is prefixed with SERVER.
	 */
	public static final String URL_REGISTER = "register";
	public static final String URL_LOGIN = "login";
	public static final String URL_RESET_PWD = "resetPwd";
	public static final String URL_UPDATE_PROFILE = "updateProfile";
	public static final String URL_FEEDBACK = "feedback";
	public static final String URL_APP_UPDATE_VERSION = "appUpdateVersion";
	public static final String URL_UPLOAD_STEPS = "uploadSteps";
	public static final String URL_SYNC_STEPS = "syncSteps";
	public static final String URL_UPLOAD_TARGET_SPORT = "uploadSports";
	public static final String URL_SYNC_SPORTS = "syncSports";
	public static final String URL_UPLOAD_TARGET_HEATS = "uploadTargetHeats";
	public static final String URL_SYNC_TARGET_HEATS = "syncTargetHeats";
	public static final String URL_ACCESSTOKEN_LOGIN = "accessTokenLogin";
}
