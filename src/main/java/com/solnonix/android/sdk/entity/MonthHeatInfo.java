/*
 * Adds a year-month label for the inherited monthly calorie statistics date.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 月热量统计信息
 */
public class MonthHeatInfo extends BaseHeatInfo {
	public String getStringDate() {
		return DateUtil.getDisplayDate(date, "yy-MM");
	}
}
