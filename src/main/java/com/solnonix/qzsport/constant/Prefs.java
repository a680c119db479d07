/*
 * Holds shared string keys: one for a stored photo URI, one action name, and extra keys for sport
 * ID, type, target, result code and message.
 */
package com.solnonix.qzsport.constant;

/**
 * 常量定义，共享参数KEY
 * 
 */
public class Prefs {
	/** 照片URI */
	public static final String URI_PHOTO = "uri_photo";
	
	public static String ACTION_SHARE_RESULT = "action_share_result";
	public static String EXTRA_KEY_SPORT_ID = "sport_id";
	public static String EXTRA_KEY_SPORT_TYPE = "sport_type";
	public static String EXTRA_KEY_TARGET_TYPE = "target_type";
	public static String EXTRA_KEY_TARGET_VALUE = "target_value";
	public static String EXTRA_CODE = "code";
	public static String EXTRA_MESSAGE = "message";

}
