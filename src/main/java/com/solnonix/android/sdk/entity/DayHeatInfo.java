/*
 * Adds a year-month-day label for the inherited calorie statistics date.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 日热量统计信息
 */
public class DayHeatInfo extends BaseHeatInfo {
	public String getStringDate() {
		return DateUtil.getDisplayDate(date, "yy-MM-dd");
	}
}
