/*
 * Reads and writes body settings in a SharedPreferences object supplied by the caller, falling
 * back to fixed defaults when a key is missing: 170 cm, 60 kg, born 1990, sex 0 and activity level
 * 2. Each setter commits its own value synchronously.
 */
package com.solnonix.android.sdk.step;

import android.content.SharedPreferences;

/**
 * 计步用的身体设置（身高、体重、出生年份、性别、活动量），保存在传入的SharedPreferences中
 */
public class PedometerSettings {

	private static final String KEY_BODY_HEIGHT = "body_height";
	private static final String KEY_BODY_WEIGHT = "body_weight";
	private static final String KEY_BIRTH = "birth";
	private static final String KEY_SEX = "sex";
	private static final String KEY_ACTIVITY = "activity";
	private static final String KEY_WAKE_AGGRESSIVELY = "wake_aggressively";

	private SharedPreferences mSettings;

	public PedometerSettings(SharedPreferences settings) {
		mSettings = settings;
	}

	/** 身高，单位厘米 */
	public int getBodyHeight() {
		return mSettings.getInt(KEY_BODY_HEIGHT, 170);
	}

	public void setBodyHeight(int height) {
		mSettings.edit().putInt(KEY_BODY_HEIGHT, height).commit();
	}

	/** 体重，单位公斤 */
	public float getBodyWeight() {
		return mSettings.getFloat(KEY_BODY_WEIGHT, 60f);
	}

	public void setBodyWeight(String weight) {
		// The weight arrives as text and is parsed here; a non-numeric string throws
		// NumberFormatException, and nothing is stored.
		mSettings.edit().putFloat(KEY_BODY_WEIGHT, Float.parseFloat(weight)).commit();
	}

	/** 出生年份 */
	public int getBirth() {
		return mSettings.getInt(KEY_BIRTH, 1990);
	}

	public void setBirth(int birth) {
		mSettings.edit().putInt(KEY_BIRTH, birth).commit();
	}

	/** 性别，0为女 */
	public int getSex() {
		return mSettings.getInt(KEY_SEX, 0);
	}

	public void setSex(int sex) {
		mSettings.edit().putInt(KEY_SEX, sex).commit();
	}

	/** 活动量，0-3 */
	public int getActivity() {
		return mSettings.getInt(KEY_ACTIVITY, 2);
	}

	public void setActivity(int activity) {
		mSettings.edit().putInt(KEY_ACTIVITY, activity).commit();
	}

	/** 关屏后是否需要重新注册传感器监听 */
	public boolean wakeAggressively() {
		// Returns false when the key is absent.
		return mSettings.getBoolean(KEY_WAKE_AGGRESSIVELY, false);
	}
}
