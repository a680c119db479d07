/*
 * Checks the daily reminder. It stores today's steps, schedules the alarm through AlarmUtils and
 * checks that the shadowed AlarmManager holds a daily repeating alarm at 20:00. It then fires the
 * alarm's PendingIntent and checks that the posted notification names the step count.
 */
package com.solnonix.qzsport.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.utils.AlarmUtils;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Destroys the DBManager singleton so the next test opens its database afresh.
		DBManager.getInstance(app).destroy();
	}

	@Test
	public void dailyReminderAtEightTellsTodaysSteps() throws Exception {
		// Clears NotifyManager's static instance, so it is created again with this test's
		// application.
		ReflectionHelpers.setStaticField(com.solnonix.qzsport.utils.NotifyManager.class, "instance", null);
		// Saves 1234 steps for today; the notification text must contain that number.
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 1234, 56.5f, 0, 0));
		AlarmUtils.setEveryDayAlarmBefore(app, 20, 0);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The repeat interval must be exactly one day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// Sends the alarm's PendingIntent directly; idling the main looper then runs the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the content text of the first notification posted.
		String text = shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString();
		assertTrue(text, text.contains("1234"));
	}
}
