/*
 * Adds a year-month label for the inherited date of monthly distance statistics.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 月距离统计数据对象
 */
public class MonthDistanceInfo extends BaseDistanceInfo {
	public String getStringDate() {
		return DateUtil.getDisplayDate(date, "yy-MM");
	}
}
