// Stand-in for the QQ SDK (com.tencent.connect.auth.QQAuth): holds the app's QQ token for sharing.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}
}
