/*
 * A lazily created singleton that sends error, info and warning messages to Android's Log, with a
 * fixed tag when none is given; null messages are logged as the text "null".
 */
package com.solnonix.android.sdk.utils;

import android.util.Log;

/** 调试日志 */
public class HarwkinLogUtils {

	private static final String TAG = "Harwkin";
	private static HarwkinLogUtils instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HarwkinLogUtils getInstance() {
		if (instance == null) {
			instance = new HarwkinLogUtils();
		}
		return instance;
	}

	public void error(String msg) {
		error(TAG, msg);
	}

	public void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void warning(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	/** 日志直接写出, 无缓存 */
	public void flush() {
	}
}
