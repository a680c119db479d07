/*
 * Schedules a repeating daily wake-up broadcast to a receiver that is named by its class string.
 */
package com.solnonix.android.sdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/** 每日提醒的闹钟 */
public class AlarmUtils {

	private static final String ALARM_RECEIVER = "com.solnonix.qzsport.receiver.AlarmReceiver";

	/**
	 * 设置每天hour:minute的提醒（广播给AlarmReceiver），替换之前设置的
	 */
	public static void setEveryDayAlarmBefore(Context context, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time that has already passed today moves to tomorrow; asking for 08:00 at 09:30 gives
		// 08:00 tomorrow, because a start time in the past would make the alarm fire at once.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent intent = new Intent();
		intent.setClassName(context, ALARM_RECEIVER);
		// The same request code 0 and an equal intent give the same PendingIntent on every call,
		// so AlarmManager replaces the earlier schedule instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
