/*
 * Computes local-time boundaries of the day, week or month that contains a millisecond timestamp;
 * each end boundary is one millisecond before the next period starts, and every method builds on
 * dayStart.
 */
package com.solnonix.android.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日、周、月的起止时间(本地时区, 毫秒) */
public class DateUtil {

	private static Calendar dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static long getDayStartTimer(long ms) {
		return dayStart(ms).getTimeInMillis();
	}

	public static long getDayEndTimer(long ms) {
		Calendar c = dayStart(ms);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Any time during a day returns 23:59:59.999 of that same day; the next midnight is found
		// by calendar addition, so a daylight-saving change is handled.
		return c.getTimeInMillis() - 1;
	}

	public static long getWeekStartTimer(long ms) {
		Calendar c = dayStart(ms);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		// Setting DAY_OF_WEEK can move forward into the next week; if the result lies after ms, it
		// steps back one week.
		if (c.getTimeInMillis() > ms) {
			c.add(Calendar.WEEK_OF_YEAR, -1);
		}
		return c.getTimeInMillis();
	}

	public static long getWeekEndTimer(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getWeekStartTimer(ms));
		c.add(Calendar.WEEK_OF_YEAR, 1);
		return c.getTimeInMillis() - 1;
	}

	public static long getMonthStartTimer(long ms) {
		Calendar c = dayStart(ms);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	public static long getMonthEndTimer(long ms) {
		Calendar c = dayStart(getMonthStartTimer(ms));
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() - 1;
	}

	/** month: 1-12 */
	public static long getMonthStartTimer(int year, int month) {
		Calendar c = dayStart(System.currentTimeMillis());
		// set(year, month, date) keeps the zeroed time of day, so the result is midnight on the
		// 1st.
		c.set(year, month - 1, 1);
		return c.getTimeInMillis();
	}

	/** month: 1-12 */
	public static long getMonthEndTimer(int year, int month) {
		return getMonthEndTimer(getMonthStartTimer(year, month));
	}

	public static String getDisplayDate(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	public static long reformTime(long ms) {
		return getDayStartTimer(ms);
	}
}
