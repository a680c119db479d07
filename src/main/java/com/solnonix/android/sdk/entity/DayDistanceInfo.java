/*
 * Adds a year-month-day label for the inherited date of distance statistics.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 日距离统计数据对象
 */
public class DayDistanceInfo extends BaseDistanceInfo {
	public String getStringDate() {
		return DateUtil.getDisplayDate(date, "yy-MM-dd");
	}
}
