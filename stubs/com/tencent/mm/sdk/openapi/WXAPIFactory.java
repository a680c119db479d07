// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), playing the WeChat app:
// it is always installed; a sign-in request is answered as WeChat does, by opening the app's
// <package>.wxapi.WXEntryActivity with an answer that carries a fresh auth code for this phone's
// WeChat user (kept in the app's preferences; the code is "<user>.<nonce>", so the backend
// stand-in's code-for-token answer gives that user's openid), which handleIntent turns into
// onResp; a share request is taken (logged) and succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored here; the WeChat SDK uses it to check the installed WeChat's
		// signature.
		return new StandInWXAPI(context.getApplicationContext(), appId);
	}

	private static class StandInWXAPI implements IWXAPI {
		private static final String TAG = "WeChat";
		private static final String EXTRA_AUTH = "wx_standin_auth";
		private final Context context;
		private String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true in this stub, unlike the WeChat SDK, which gives false when WeChat is
			// not installed.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				SharedPreferences prefs = context.getSharedPreferences("wx_standin", Context.MODE_PRIVATE);
				String user = prefs.getString("user", null);
				if (user == null) {
					user = randomHex();
					prefs.edit().putString("user", user).commit();
				}
				String code = user + "." + randomHex();
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_AUTH, true);
				intent.putExtra("wx_code", code);
				intent.putExtra("wx_state", auth.state);
				intent.putExtra("wx_transaction", auth.transaction);
				Log.i(TAG, "sign-in of " + appId + " (" + auth.scope + ") answered with code " + code);
				context.startActivity(intent);
				return true;
			}
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				Log.i(TAG, "shared to scene " + share.scene + ": "
						+ (share.message == null ? null : share.message.title));
				return true;
			}
			return false;
		}

		private static String randomHex() {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.getBooleanExtra(EXTRA_AUTH, false)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.code = intent.getStringExtra("wx_code");
			resp.state = intent.getStringExtra("wx_state");
			resp.transaction = intent.getStringExtra("wx_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
