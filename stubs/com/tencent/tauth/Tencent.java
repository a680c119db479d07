// Stand-in for the QQ SDK (com.tencent.tauth.Tencent), playing the QQ app, a sign-in service:
// login hands the listener this phone's QQ identity (an openid kept in the app's preferences,
// with a fresh access_token and its expires_in); a Qzone share takes the bundle (logged) and
// completes; handleResultData turns a QQ result intent into the listener's answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class Tencent {

	private final String appId;
	private final Context context;
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	public void logout(Context context) {
		accessToken = null;
	}

	/**
	 * Unlike the QQ SDK, which opens QQ for the user to approve and answers later, this stub signs
	 * in at once, calling onComplete before returning and never onError or onCancel.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = randomHex(16).toUpperCase();
			prefs.edit().putString("openid", openId).commit();
		}
		accessToken = randomHex(16).toUpperCase();
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Log.i("QQ", "sign-in of " + appId + " (" + scope + "): " + openId);
		listener.onComplete(response);
		return 0;
	}

	/**
	 * Nothing leaves the phone: the listener gets a completed answer at once, with no QQ app
	 * involved.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.i("QQ", "shared to Qzone: " + params);
		listener.onComplete(done());
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null) {
			return false;
		}
		int code = data.getIntExtra("key_error_code", 0);
		if (code != 0) {
			listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
			return true;
		}
		try {
			String response = data.getStringExtra("key_response");
			listener.onComplete(response == null ? done() : new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
		return true;
	}

	private static JSONObject done() {
		JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
