// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app key, redirect URL and
// scope a Weibo sign-in asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private final String appKey;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getScope() {
		return scope;
	}
}
