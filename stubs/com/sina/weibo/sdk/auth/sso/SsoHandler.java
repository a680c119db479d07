// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler), playing the Weibo app, a
// sign-in service: authorize hands the listener this phone's Weibo identity (a uid kept in the
// app's preferences, with a fresh access_token and its expires_in). No other activity is opened,
// so authorizeCallBack has nothing to finish.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;

public class SsoHandler {

	private final Activity activity;
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		SecureRandom random = new SecureRandom();
		SharedPreferences prefs = activity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
			prefs.edit().putString("uid", uid).commit();
		}
		StringBuilder token = new StringBuilder("2.00");
		for (int i = 0; i < 28; i++) {
			token.append(Character.forDigit(random.nextInt(36), 36));
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token.toString());
		values.putString("expires_in", "157679999");
		Log.i("Weibo", "sign-in of " + authInfo.getAppKey() + " (" + authInfo.getScope() + "): " + uid);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
