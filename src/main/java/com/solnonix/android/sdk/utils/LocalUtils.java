/*
 * Small static helpers: the package's version code and name with fallbacks, toasts, a
 * calorie-to-food phrase, half-up decimal rounding and a GPS-provider check.
 */
package com.solnonix.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.Toast;

import com.solnonix.android.sdk.R;

import java.math.BigDecimal;

public class LocalUtils {
	/**
	 * Returns 0 when the app's own package cannot be found.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersion(Context context){
		String versionName = "1.0.0.0";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * A strId of -1 means no message, and nothing is shown.
	 */
	public static void showToast(Context context, int strId) {
		if (strId != -1) {
			Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String str) {
		if (str == null || context == null)
			return;
		Toast.makeText(context, str, 3).show();
	}

	/**
	 * Picks a food string by calorie range and formats it with a count of 1. Above 300 the
	 * hamburger count is floor(cal/300) instead, so 650 gives 2. Zero or negative input returns
	 * "0".
	 */
	public static String calEqualValue(Context context, double cal) {
		String calString = "0";
		if (cal > 0 && cal <= 20) { // 糖
			calString = String.format(
					context.getString(R.string.heat_sugar), 1);
		} else if(cal > 20 && cal <= 150){
			calString = String.format(
					context.getString(R.string.heat_coca), 1);
		} else if (cal > 150 && cal <= 200){
			calString = String.format(
					context.getString(R.string.heat_icecream), 1);
		} else if (cal > 200 && cal <= 300){
			calString = String.format(
					context.getString(R.string.heat_hamburger), 1);
		} else if(cal > 300) {
			calString = String.format(
					context.getString(R.string.heat_hamburger), (int) Math.floor(cal/300));
		}
		return calString;
	}
	
	public static  double round(double v, int scale) {  
		try {  
	        // This exception is caught below, so a negative scale returns v unchanged.
	        if (scale < 0) {  
	            throw new IllegalArgumentException(  
	                    "The scale must be a positive integer or zero");  
	        }  
	        // The BigDecimal is built from Double.toString, so the decimal as printed is rounded
	        // rather than its binary expansion: round(2.675, 2) gives 2.68.
	        BigDecimal b = new BigDecimal(Double.toString(v));  
	        BigDecimal one = new BigDecimal("1");  
	        v = b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();  
		} catch (Exception e){
			
		}
	    return v;  
	}  

	/** GPS定位是否打开 */
	public static boolean isOpenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
