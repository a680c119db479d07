/*
 * Runs a step check. On start it launches and connects the step service, listens for step counts
 * and arms a timeout. Each count is posted to the main thread, where the first count becomes the
 * baseline and the difference is shown. Reaching CHECK_STEPS opens the success screen, and the
 * timeout opens the failure screen. The settings button stops the check and opens system settings.
 * stopCheck acts at most once, guarded by mFinished, and cancels the timeout, the step callback
 * and the connection.
 */
package com.solnonix.qzsport.checkfunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.qzsport.R;

/**
 * 计步检测: 请用户走几步, 通过 Pedometer 观察步数。
 * 限时内走够 CHECK_STEPS 步 → CheckOkActivity(请求码10), 超时 → CheckFailActivity(11);
 * "打开设置" → 系统设置(13)。结果由 CheckActivity.onActivityResult 处理。
 */
public class CheckFragment extends Fragment {

	/** 需要走的步数 */
	public static final int CHECK_STEPS = 10;
	/** 限时 */
	public static final long CHECK_TIMEOUT = 30 * 1000;

	private Pedometer mPedometer;
	/**
	 * A main-thread handler that both carries step callbacks onto the UI thread and schedules the
	 * timeout.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mStepsTv;
	/** 开始检测时的步数, 第一次回调时取得 */
	private int mStartSteps = -1;
	/**
	 * Set once the check ends; step posts and the timeout that come later are then ignored.
	 */
	private boolean mFinished;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			finishCheck(CheckFailActivity.class, CheckActivity.REQ_CODE_CHECK_FAIL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check, container, false);
		((TextView) view.findViewById(R.id.check_tip_tv)).setText("请拿着手机走" + CHECK_STEPS + "步, 检测计步是否正常");
		mStepsTv = (TextView) view.findViewById(R.id.check_steps_tv);
		view.findViewById(R.id.check_settings_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCheck();
				getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
						CheckActivity.REQ_CODE_SETTINGS);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPedometer = Pedometer.getInstance();
		mPedometer.startStepService(getActivity());
		mPedometer.connect(getActivity());
		mPedometer.registerStepsCallback(new Pedometer.OnStepListener() {
			@Override
			public void onStep(final int steps, float speed, float calories, long time, float distance) {
				// Posting moves each count onto the main thread, where all the fragment's fields
				// are read and written.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onSteps(steps);
					}
				});
			}
		});
		mHandler.postDelayed(mTimeout, CHECK_TIMEOUT);
	}

	private void onSteps(int steps) {
		if (mFinished) {
			return;
		}
		if (mStartSteps < 0) {
			// Example: the first callback reports 1200, which becomes the baseline; a later 1210
			// gives walked = 10, which passes.
			mStartSteps = steps;
		}
		int walked = steps - mStartSteps;
		mStepsTv.setText(String.valueOf(walked));
		if (walked >= CHECK_STEPS) {
			finishCheck(CheckOkActivity.class, CheckActivity.REQ_CODE_CHECK_OK);
		}
	}

	private void finishCheck(Class<?> cls, int requestCode) {
		// getActivity is null once the fragment is detached, so no screen is launched then.
		if (mFinished || getActivity() == null) {
			return;
		}
		// Stopping first sets mFinished, so a second trigger, such as the timeout firing after
		// success, does nothing.
		stopCheck();
		getActivity().startActivityForResult(new Intent(getActivity(), cls), requestCode);
	}

	private void stopCheck() {
		if (mFinished) {
			return;
		}
		mFinished = true;
		mHandler.removeCallbacks(mTimeout);
		mPedometer.unregisterStepsCallback();
		mPedometer.disconnect(getActivity());
	}

	@Override
	public void onDestroy() {
		// Releases the callback and the connection if the check was still running when the
		// fragment is destroyed.
		stopCheck();
		super.onDestroy();
	}
}
