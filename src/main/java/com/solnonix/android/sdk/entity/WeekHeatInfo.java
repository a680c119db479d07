/*
 * Labels weekly calorie statistics by appending the formatted start and end dates of the week
 * containing the inherited date.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 周热量统计信息
 */
public class WeekHeatInfo extends BaseHeatInfo {
	public String getStringDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(DateUtil.getDisplayDate(DateUtil.getWeekStartTimer(date), "yy-MM-dd"));// yymmdd
		builder.append(DateUtil.getDisplayDate(DateUtil.getWeekEndTimer(date), "yy-MM-dd"));// yymmdd
		return builder.toString();
	}
}
