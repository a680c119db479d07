/*
 * Returns the display width in pixels from the context's resources.
 */
package com.solnonix.qzsport.utils;

import android.content.Context;

public class ScreenSize {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
