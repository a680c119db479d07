/*
 * Integer result codes: 200 comes from the server, while 1000 and 1001 mark failures detected
 * locally.
 */
package com.solnonix.android.sdk.constants;

/**
 * 请求结果码：服务器成功返回 state 200；其余为本地错误。
 */
public class ResultCode {

	public static final int RESULT_SUCCESS = 200;

	/** 返回内容解析失败 */
	public static final int JSON_PARSER_ERROR = 1001;

	/** 请求未能发出等未知错误 */
	public static final int UNKNOWN_ERROR = 1000;
}
