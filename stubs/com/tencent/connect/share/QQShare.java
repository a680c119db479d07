// Stand-in for the QQ SDK (com.tencent.connect.share.QQShare), playing the QQ app: shareToQQ
// takes the bundle (logged) and the listener's onComplete follows on the calling thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	private final QQToken token;

	public QQShare(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Unlike the QQ SDK, which opens QQ and answers later, this stub calls onComplete at once,
	 * never onError or onCancel.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i("QQ", "shared by " + token.getAppId() + ": " + params);
		JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(result);
	}
}
