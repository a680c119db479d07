/*
 * Labels weekly distance statistics with the start and end dates of the week containing the
 * inherited date, joined by a dash.
 */
package com.solnonix.android.sdk.entity;

import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 周距离统计数据对象
 */
public class WeekDistanceInfo extends BaseDistanceInfo {
	public String getStringDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(DateUtil.getDisplayDate(DateUtil.getWeekStartTimer(date), "yy-MM-dd"));// yymmdd
		builder.append(" — ");
		builder.append(DateUtil.getDisplayDate(DateUtil.getWeekEndTimer(date), "yy-MM-dd"));// yymmdd
		return builder.toString();
	}
}
