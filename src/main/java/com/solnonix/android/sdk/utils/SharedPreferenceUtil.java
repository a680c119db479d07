/*
 * Reads and writes values in three private preference files: user_info holds login data (user id,
 * token with expiry, phone, last backup time), app_state holds app-wide flags, the recording state
 * and generic strings, and step_state is handed to the step service. Every write is committed
 * synchronously. isLogin and getDbName both depend on the stored user id, so setUserId must run
 * before a per-user database name is meaningful, and clearLogStatus resets both.
 */
package com.solnonix.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 各个SharedPreferences文件的读写 */
public class SharedPreferenceUtil {

	private static final String FILE_USER = "user_info";
	private static final String FILE_APP = "app_state";
	private static final String FILE_STEP_STATE = "step_state";

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String KEY_EXPIRE_TIME = "expire_time";
	private static final String KEY_MOBILE_PHONE = "mobile_phone";
	private static final String KEY_INSTALL = "is_install";
	private static final String KEY_GUIDE = "is_guide";
	private static final String KEY_LOGGING_STATE = "logging_state";
	private static final String KEY_NOT_SPORT_RUNNING = "not_sport_running";
	private static final String KEY_NOTIFY_TARGET_HEAT = "notify_target_heat";
	private static final String KEY_LAST_BACKUP_TIME = "last_backup_time";

	/**
	 * Every accessor goes through here, so each file is opened private to this app.
	 */
	private static SharedPreferences sp(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as true, so a flag counts as on until it is saved as false.
	 */
	public static boolean getBoolean(String file, Context context, String key) {
		return sp(context, file).getBoolean(key, true);
	}

	public static void save(String file, Context context, String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the file is stored.
		sp(context, file).edit().putBoolean(key, value).commit();
	}

	public static void save(String file, Context context, String key, float value) {
		sp(context, file).edit().putFloat(key, value).commit();
	}

	/**
	 * A missing key reads as 0.
	 */
	public static float getFloat(String file, Context context, String key) {
		return sp(context, file).getFloat(key, 0);
	}

	/**
	 * Generic strings go to app_state, not user_info, so they survive clearLogStatus.
	 */
	public static void save(Context context, String key, String value) {
		sp(context, FILE_APP).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return sp(context, FILE_APP).getString(key, null);
	}

	/**
	 * Defaults to true, so a fresh install reports true until setIsHaveInstall(false) is saved;
	 * getGuide works the same way.
	 */
	public static boolean getInstall(Context context) {
		return sp(context, FILE_APP).getBoolean(KEY_INSTALL, true);
	}

	public static void setIsHaveInstall(Context context, boolean install) {
		sp(context, FILE_APP).edit().putBoolean(KEY_INSTALL, install).commit();
	}

	public static boolean getGuide(Context context) {
		return sp(context, FILE_APP).getBoolean(KEY_GUIDE, true);
	}

	public static void setIsHaveGuide(Context context, boolean guide) {
		sp(context, FILE_APP).edit().putBoolean(KEY_GUIDE, guide).commit();
	}

	/**
	 * Being logged in depends only on a stored user id; the token and its expiry are not checked.
	 */
	public static boolean isLogin(Context context) {
		return getUserId(context) != null;
	}

	/** 登录用户的数据库文件名 */
	public static String getDbName(Context context) {
		// With no user id this yields "user_null.db", because string concatenation writes null as
		// "null".
		return "user_" + getUserId(context) + ".db";
	}

	public static void setUserId(Context context, String userId) {
		sp(context, FILE_USER).edit().putString(KEY_USER_ID, userId).commit();
	}

	public static String getUserId(Context context) {
		return sp(context, FILE_USER).getString(KEY_USER_ID, null);
	}

	/**
	 * Token and expiry share one editor, so a single commit stores both together.
	 */
	public static void setUserTokenAndExpireTime(Context context, String token, long expireTime) {
		sp(context, FILE_USER).edit().putString(KEY_USER_TOKEN, token)
				.putLong(KEY_EXPIRE_TIME, expireTime).commit();
	}

	public static String getUserToken(Context context) {
		return sp(context, FILE_USER).getString(KEY_USER_TOKEN, null);
	}

	public static void setMobilePhone(Context context, String phone) {
		sp(context, FILE_USER).edit().putString(KEY_MOBILE_PHONE, phone).commit();
	}

	/** 退出登录 */
	public static void clearLogStatus(Context context) {
		// Clears every key in user_info, including the last backup time, not only the login
		// fields.
		sp(context, FILE_USER).edit().clear().commit();
	}

	public static SharedPreferences getStepStateSp(Context context) {
		return sp(context, FILE_STEP_STATE);
	}

	/**
	 * Wipes the whole step_state file that getStepStateSp hands out.
	 */
	public static void clearStepServiceData(Context context) {
		getStepStateSp(context).edit().clear().commit();
	}

	/** 1 记录中, 2 暂停, 3 停止 */
	public static int getLoggingState(Context context) {
		// Defaults to 3 (stopped) when no state has been saved.
		return sp(context, FILE_APP).getInt(KEY_LOGGING_STATE, 3);
	}

	public static void setLoggingState(Context context, int state) {
		sp(context, FILE_APP).edit().putInt(KEY_LOGGING_STATE, state).commit();
	}

	public static boolean isNotSportRunning(Context context) {
		// Defaults to true when never saved.
		return sp(context, FILE_APP).getBoolean(KEY_NOT_SPORT_RUNNING, true);
	}

	public static void setNotSportRunning(Context context, boolean notRunning) {
		sp(context, FILE_APP).edit().putBoolean(KEY_NOT_SPORT_RUNNING, notRunning).commit();
	}

	/** 设置中的计步通知开关 */
	public static boolean isNeedShowStepNotify(Context context) {
		// Reads from a separate "others" file; through getBoolean, it is true when the switch was
		// never saved.
		return getBoolean("others", context, "notification_step");
	}

	public static boolean needNotifyTargetHeat(Context context) {
		return sp(context, FILE_APP).getBoolean(KEY_NOTIFY_TARGET_HEAT, true);
	}

	public static void setNotifyTargetHeat(Context context, boolean notify) {
		sp(context, FILE_APP).edit().putBoolean(KEY_NOTIFY_TARGET_HEAT, notify).commit();
	}

	public static long getLastBackupDataTime(Context context) {
		// Returns 0 when no backup has been recorded; the value lives in user_info, so logging out
		// resets it.
		return sp(context, FILE_USER).getLong(KEY_LAST_BACKUP_TIME, 0);
	}

	public static void setLastBackupDataTime(Context context, long time) {
		sp(context, FILE_USER).edit().putLong(KEY_LAST_BACKUP_TIME, time).commit();
	}
}
