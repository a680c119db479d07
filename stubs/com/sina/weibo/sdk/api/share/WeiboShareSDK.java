// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), playing the Weibo app:
// a share request is taken (logged) and answered as Weibo does, by bringing the sending activity
// back (single top) with an intent that handleWeiboResponse turns into onResponse(ERR_OK). The
// form with AuthInfo first signs in through SsoHandler when no token is given, and does not post
// a request already taken a second time.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean needDownloadWeibo) {
		return new StandInShareAPI(appKey);
	}

	private static class StandInShareAPI implements IWeiboShareAPI {
		private static final String EXTRA_CODE = "wb_standin_errcode";
		private final String appKey;
		private BaseRequest lastTaken;

		StandInShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_CODE, WBConstants.ErrorCode.ERR_FAIL);
			response.errMsg = intent.getStringExtra("wb_standin_errmsg");
			response.transaction = intent.getStringExtra("wb_standin_transaction");
			handler.onResponse(response);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			lastTaken = request;
			String text = null;
			boolean picture = false;
			if (request instanceof SendMultiMessageToWeiboRequest && ((SendMultiMessageToWeiboRequest) request).multiMessage != null) {
				SendMultiMessageToWeiboRequest send = (SendMultiMessageToWeiboRequest) request;
				text = send.multiMessage.textObject == null ? null : send.multiMessage.textObject.text;
				picture = send.multiMessage.mediaObject != null;
			}
			Log.i("Weibo", "posted for " + appKey + ": " + text + (picture ? " (with picture)" : ""));
			Intent answer = new Intent(activity, activity.getClass());
			answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			answer.putExtra(EXTRA_CODE, WBConstants.ErrorCode.ERR_OK);
			answer.putExtra("wb_standin_errmsg", "");
			answer.putExtra("wb_standin_transaction", request.transaction);
			activity.startActivity(answer);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
			if (token == null || token.length() == 0) {
				new SsoHandler(activity, authInfo).authorize(listener);
			}
			return request == lastTaken || sendRequest(activity, request);
		}
	}
}
