/*
 * Holds the state code and the message that server replies share.
 */
package com.solnonix.android.sdk.entity;

/**
 * 服务器返回的公共部分
 */
public class BaseResponse {

	protected int state;

	protected String message;
}
