/*
 * Receives share results delivered to the app by intent, passes each intent to the SDK handler
 * objects, and turns their responses into an ACTION_SHARE_RESULT broadcast holding an SnsErrorCode
 * ordinal and an optional message. onCreate and onNewIntent both dispatch, so a result is handled
 * whether the activity is new or reused. Each response callback ends by toasting the SDK's error
 * text and finishing.
 */
package com.solnonix.qzsport.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import main.java.com.pajk.sns.SnsErrorCode;
import main.java.com.pajk.sns.weixin.WeiXinController;

public class SnsShareResultActivity extends Activity implements IWeiboHandler.Response,IWXAPIEventHandler{
	IWeiboShareAPI mWeiboShareAPI;
	IWXAPI mIwxapi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the WeiXinController singleton; may be null, hence the checks before each
		// handleIntent call.
		mIwxapi = WeiXinController.getInstance(this).getIwxapi();
		if(mWeiboShareAPI!=null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		if(mIwxapi!=null){
			mIwxapi.handleIntent(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is passed directly because getIntent would still return the one the
		// activity was created with.
		if(mWeiboShareAPI!=null){
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
		if(mIwxapi!=null){
			mIwxapi.handleIntent(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// ERR_OK maps to SUCCESS and ERR_CANCEL to CANCEL, both with no message; ERR_FAIL maps to
		// FAILED with errMsg. Any other code sends no broadcast but still toasts and finishes.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			sendShareResultBroadcast(SnsErrorCode.SUCCESS.ordinal(), null);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			sendShareResultBroadcast(SnsErrorCode.CANCEL.ordinal(), null);
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			sendShareResultBroadcast(SnsErrorCode.FAILED.ordinal(), baseResp.errMsg);
			break;
		}
		LocalUtils.showToast(this,baseResp.errMsg);
		this.finish();
	}

	/**
	 * Requests from the SDK are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// ERR_OK maps to SUCCESS and ERR_USER_CANCEL to CANCEL with a null message;
		// ERR_AUTH_DENIED, ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT all map to FAILED with
		// errStr. Any unlisted code sends nothing but still toasts and finishes.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			sendShareResultBroadcast(SnsErrorCode.SUCCESS.ordinal(), null);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			sendShareResultBroadcast(SnsErrorCode.CANCEL.ordinal(), null);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			sendShareResultBroadcast(SnsErrorCode.FAILED.ordinal(), baseResp.errStr);
			break;
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			sendShareResultBroadcast(SnsErrorCode.FAILED.ordinal(), baseResp.errStr);
			break;
		}
		LocalUtils.showToast(this,baseResp.errStr);
		this.finish();
	}

	/**
	 * Sends the code as a plain int, so this sender and the receiver in SnsShareActivity both
	 * depend on the declaration order of SnsErrorCode; errorMsg is null when there is no message.
	 */
	private void sendShareResultBroadcast(int errorCode,String errorMsg){
		Intent intent = new Intent(Prefs.ACTION_SHARE_RESULT);
		intent.putExtra(Prefs.EXTRA_CODE, errorCode);
		intent.putExtra(Prefs.EXTRA_MESSAGE, errorMsg);
		sendBroadcast(intent);
	}
}
