/*
 * Builds a version label for the app that owns the given context, formatted as versionName
 * followed by versionCode in parentheses.
 */
package com.solnonix.qzsport.exception;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ErrorUtil {
	private final Context myContext;

	public ErrorUtil(Context context) {
		myContext = context;
	}

	public String getVersionName() {
		final PackageInfo packageInfo;
		try {
			packageInfo = myContext.getPackageManager().getPackageInfo(
					myContext.getPackageName(), 0);
		} catch (Exception e) {
			// Any failure in the package lookup gives an empty string instead of an exception.
			return "";
		}
		return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
	}
}
