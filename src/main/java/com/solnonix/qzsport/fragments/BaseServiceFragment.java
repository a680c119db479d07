/*
 * A fragment base that creates a GPS logger service manager and starts it in onCreate, then shuts
 * it down in onDestroy; subclasses use mContext and mLoggerServiceManager.
 */
package com.solnonix.qzsport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solnonix.qzsport.gpstracker.GPSLoggerServiceManager;

/** 绑定GPS记录服务的Fragment基类 */
public class BaseServiceFragment extends Fragment {

	protected Context mContext;
	protected GPSLoggerServiceManager mLoggerServiceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate follows attach, so getActivity returns the host activity here.
		mContext = getActivity();
		mLoggerServiceManager = new GPSLoggerServiceManager(mContext);
		mLoggerServiceManager.startup(mContext, null);
	}

	@Override
	public void onDestroy() {
		mLoggerServiceManager.shutdown(mContext);
		super.onDestroy();
	}
}
