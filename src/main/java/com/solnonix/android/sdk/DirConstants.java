/*
 * Builds the share and capture directory paths under the app's external files directory, resolved
 * once when the class is first loaded.
 */
package com.solnonix.android.sdk;

import java.io.File;

import com.solnonix.qzsport.QzSportApplication;

/** 分享图片等的存放目录 */
public class DirConstants {

	private static final String DIR_ROOT = QzSportApplication.getContext().getExternalFilesDir(null)
			+ File.separator;
	public static String DIR_SHARE_APP = DIR_ROOT + "share" + File.separator;
	public static String DIR_CAPTURE_PIC = DIR_ROOT + "capture" + File.separator;
}
