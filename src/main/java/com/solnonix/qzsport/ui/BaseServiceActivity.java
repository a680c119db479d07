/*
 * Connects the shared pedometer in onCreate and binds the GPS logger manager on each resume;
 * onDestroy shuts the logger down and disconnects the pedometer.
 */
package com.solnonix.qzsport.ui;

import android.os.Bundle;

import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.qzsport.gpstracker.GPSLoggerServiceManager;

/**
 * 绑定计步服务(Pedometer)和GPS记录服务的界面基类。
 * 子类可在 super.onCreate 之后换掉 mLoggerServiceManager, 所以绑定在 onResume 里用当时的字段。
 */
public class BaseServiceActivity extends BaseActivity {

	protected Pedometer mPedometer;
	protected GPSLoggerServiceManager mLoggerServiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPedometer = Pedometer.getInstance();
		mPedometer.connect(this);
		// Only created here and not started; binding waits for onResume.
		mLoggerServiceManager = new GPSLoggerServiceManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已绑定时 startup 不做任何事
		mLoggerServiceManager.startup(this, null);
	}

	@Override
	protected void onDestroy() {
		mLoggerServiceManager.shutdown(this);
		mPedometer.disconnect(this);
		super.onDestroy();
	}
}
