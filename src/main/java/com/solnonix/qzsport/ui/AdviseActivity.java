/*
 * A feedback screen. submit trims the content and contact fields, rejects empty content, shows a
 * loading dialog and sends both through NetManager. The network callbacks only post
 * FEEDBACK_SUCCESS or FEEDBACK_FAIL to the base class's main-thread handler. handleMessage then
 * hides the dialog, showing a thank-you toast and closing on success, or an error toast otherwise.
 */
package com.solnonix.qzsport.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.R;

/** 意见反馈: 联系方式和内容用 NetManager.doFeedBack 提交 */
public class AdviseActivity extends BaseActivity {

	/**
	 * Message codes for mHandler; handleMessage treats any code other than FEEDBACK_SUCCESS as a
	 * failure.
	 */
	public final int FEEDBACK_SUCCESS = 0x2210;
	public final int FEEDBACK_FAIL = 0x2211;

	private EditText contentEt;
	private EditText contactEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.menu_feedback_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentEt = (EditText) findViewById(R.id.advise_content_et);
		contactEt = (EditText) findViewById(R.id.advise_contact_et);
		findViewById(R.id.advise_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String content = contentEt.getText().toString().trim();
		// Whitespace-only content counts as empty after trim.
		if (TextUtils.isEmpty(content)) {
			LocalUtils.showToast(this, "请输入反馈内容");
			return;
		}
		showLoadingView("提交中...");
		// The contact may be empty; only the content is required.
		NetManager.getInstance(this).doFeedBack(contactEt.getText().toString().trim(), content,
				new OnResponseListener<String>() {
					@Override
					public void onInternError(int errorCode, String errorMessage) {
						// Callbacks only send messages and leave the UI alone; the handler
						// delivers those messages on the main thread.
						mHandler.sendEmptyMessage(FEEDBACK_FAIL);
					}

					@Override
					public void onComplete(boolean isSuccess, String data, int errorCode, String errorMsg) {
						mHandler.sendEmptyMessage(isSuccess ? FEEDBACK_SUCCESS : FEEDBACK_FAIL);
					}
				});
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed for every message, so the dialog does not stay up after either outcome.
		hideLoadingView();
		if (msg.what == FEEDBACK_SUCCESS) {
			LocalUtils.showToast(this, "感谢您的反馈");
			finish();
		} else {
			LocalUtils.showToast(this, "提交失败, 请稍后再试");
		}
	}
}
