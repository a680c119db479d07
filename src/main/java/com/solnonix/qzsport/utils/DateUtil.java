/*
 * Helpers that turn yyyy-MM-dd strings and epoch milliseconds into day bounds, day lists and
 * display text, formatting and parsing in the default time zone. Day starts and ends come from the
 * SDK's DateUtil, and string input goes through parse, which falls back to the current time.
 */
package com.solnonix.qzsport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 字符串日期(yyyy-MM-dd)与时长的换算 */
public class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** 无法解析(或为null)时按今天 */
	private static Date parse(String date) {
		if (date == null) {
			return new Date();
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	private static String format(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** 今天 */
	public static String getCurrentTime() {
		return format(System.currentTimeMillis(), DATE_FORMAT);
	}

	public static boolean isToday(String date) {
		return getCurrentTime().equals(date);
	}

	public static long startDayTime(String date) {
		return com.solnonix.android.sdk.utils.DateUtil.getDayStartTimer(parse(date).getTime());
	}

	public static long endDayTime(String date) {
		return com.solnonix.android.sdk.utils.DateUtil.getDayEndTimer(parse(date).getTime());
	}

	public static long startDayTime() {
		return com.solnonix.android.sdk.utils.DateUtil.getDayStartTimer(System.currentTimeMillis());
	}

	public static long endDayTime() {
		return com.solnonix.android.sdk.utils.DateUtil.getDayEndTimer(System.currentTimeMillis());
	}

	/** 相差的整天数 */
	public static long dateDiff(long from, long to) {
		// Adding half a day before dividing rounds to whole days, so a 23- or 25-hour day still
		// counts as one; two day starts 48 hours apart give 2.
		return (startOf(to) - startOf(from) + DAY / 2) / DAY;
	}

	private static long startOf(long ms) {
		return com.solnonix.android.sdk.utils.DateUtil.getDayStartTimer(ms);
	}

	/** 该日及其前days天, 由近到远 */
	public static List<String> calcDaysFromDate(String date, int days) {
		List<String> list = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		c.setTime(parse(date));
		// Gives days + 1 entries starting with the given day, so days 2 gives that day and the two
		// before it; a negative count gives an empty list.
		for (int i = 0; i <= days; i++) {
			list.add(new SimpleDateFormat(DATE_FORMAT).format(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return list;
	}

	/** 显示用: 今天 / M月d日 */
	public static String formatDateTime(String date) {
		if (date == null || isToday(date)) {
			return "今天";
		}
		// A string that does not parse falls back to now and so shows the current month and day,
		// not 今天.
		return format(parse(date).getTime(), "M月d日");
	}

	public static String formatMMdd(long ms) {
		return format(ms, "MM.dd");
	}

	public static String formatMM(long ms) {
		return format(ms, "M月");
	}

	public static String formatYYMMdd(long ms) {
		return format(ms, "yy-MM-dd");
	}

	/** 时长 "HH:MM:SS" */
	public static String longToTime(long ms) {
		long s = ms / 1000;
		// 3725000 ms gives 01:02:05; hours do not wrap at 24.
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** 时长文字: x小时y分 */
	public static String longToDate(long ms) {
		long min = ms / 60000;
		if (min < 60) {
			return min + "分钟";
		}
		// Whole minutes only: 59 minutes gives 59分钟 and 125 minutes gives 2小时5分.
		return min / 60 + "小时" + min % 60 + "分";
	}

	/** 时刻 HH:mm */
	public static String getHourFromTime(long ms) {
		return format(ms, "HH:mm");
	}

	/** 相隔分钟数 */
	public static long getOffsetTimes(long start, long end) {
		// Truncates, so 90 seconds apart gives 1.
		return (end - start) / 60000;
	}
}
