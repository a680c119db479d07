/*
 * An activity base that registers itself with the application in onCreate and unregisters in
 * onDestroy, so QzSportApplication can close every screen. It provides a Jackson ObjectMapper that
 * ignores unknown fields, a main-thread Handler whose messages go to the overridable
 * handleMessage, title bar lookup and one reusable loading dialog.
 */
package com.solnonix.qzsport.ui;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.dialog.LoadingDialog;
import com.solnonix.qzsport.ui.views.TitleBarView;

/** 界面基类: 登记到应用的界面列表, 提供标题栏、加载框、主线程Handler和JSON解析 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	/** 忽略服务器多出的字段 */
	protected ObjectMapper objectMapper;
	/** 主线程Handler, 消息交给 handleMessage */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Forwards to the activity's handleMessage, which is empty here and overridden by
			// subclasses that post messages.
			BaseActivity.this.handleMessage(msg);
		}
	};
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		objectMapper = new ObjectMapper();
		objectMapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		((QzSportApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed first, so the dialog is not left showing on a destroyed activity.
		hideLoadingView();
		((QzSportApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/** 布局中id为title_bar的标题栏 */
	public TitleBarView getTitleBar() {
		return (TitleBarView) findViewById(R.id.title_bar);
	}

	public void showLoadingView(String msg) {
		// Created once with cancelable false; later calls only change the text.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, msg, false);
		}
		loadingDialog.setDlgMessage(msg);
		// Avoids calling show again on a dialog that is already visible.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void handleMessage(Message msg) {
	}
}
