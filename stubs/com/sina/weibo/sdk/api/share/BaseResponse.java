// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): Weibo's answer to a
// share (codes in WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	public String transaction;
}
