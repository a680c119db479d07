/*
 * Posts status-bar notifications for a running sport session, a location-provider warning, and
 * daily calorie and step summaries. A lazily created single instance holds the context and the
 * system NotificationManager. startNotification creates mNotification, which updateNotification
 * then fills and reposts, so updateNotification must not run first. Every posting method does
 * nothing below API level 14. The summaries read today's totals from DBManager.
 */
package com.solnonix.qzsport.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.qzsport.ui.DefaultRunActivity;
import com.solnonix.qzsport.ui.RunActivity;
import com.solnonix.qzsport.ui.ScoreShareActivity;
import com.solnonix.qzsport.ui.WelcomeActivity;

public class NotifyManager {
	
	private static final String TAG = "NotifyManager";

	private static NotifyManager instance;

	private Context mContext;
	private NotificationManager mNotificationManager;
	
	Notification mNotification;

	/**
	 * Only the context from the first call is kept for the life of the process; contexts passed
	 * later are ignored.
	 */
	public static NotifyManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyManager(context);
		}
		return instance;
	}

	NotifyManager(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void stopNotification(int notificationId) {
		mNotificationManager.cancel(notificationId);
	}

	public void startNotification(int notificationId, int icon, String tickerText, long when, int loggingState, long sportId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//icon image, ticker text at top
			mNotification = new Notification(icon, tickerText, when);
			// The ongoing flag keeps the notification from being swiped away while the session
			// runs.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Sets the text and tap intent, and also posts the notification under its own fixed id
			// before it is posted again under notificationId.
			updateNotification(loggingState, sportId);
			
			mNotificationManager.notify(notificationId, mNotification);
		}
	}
	
	public void updateNotification(int loggingState, long sportId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			CharSequence contentTitle = mContext.getResources().getString(R.string.app_name);
			// loggingState is 1-based. Values outside 1 to the array length throw an exception.
			String state = mContext.getResources().getStringArray(R.array.state_choices)[loggingState - 1];
			Intent notificationIntent = null;
			// The "target_run" preference chooses which run screen opens on tap. The sport id
			// travels as an extra so that screen can open the same session.
			if(SharedPreferenceUtil.getBoolean("others", mContext, "target_run")){
				notificationIntent = new Intent(mContext, RunActivity.class);
			} else {
				notificationIntent = new Intent(mContext, DefaultRunActivity.class);
			}
			notificationIntent.putExtra(Prefs.EXTRA_KEY_SPORT_ID, sportId);
			mNotification.contentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			mNotification.setLatestEventInfo(mContext, contentTitle, state, mNotification.contentIntent);
			// Posted under the resource id R.layout.map_widgets, whatever id startNotification was
			// given, so stopNotification needs that id to clear this copy.
			mNotificationManager.notify(R.layout.map_widgets, mNotification);
		}
	}
	
	public void notifyOnDisabledProvider(int resId, long sportId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int icon = R.drawable.ic_maps_indicator_current_position;
			CharSequence tickerText = mContext.getResources().getString(resId);
			long when = System.currentTimeMillis();
			Notification gpsNotification = new Notification(icon, tickerText, when);
			// Auto-cancel removes the warning once it is tapped.
			gpsNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			CharSequence contentTitle = mContext.getResources().getString(R.string.app_name);
			CharSequence contentText = mContext.getResources().getString(resId);
			Intent notificationIntent = new Intent(mContext, RunActivity.class);
			notificationIntent.putExtra(Prefs.EXTRA_KEY_SPORT_ID, sportId);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			gpsNotification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
			// A fixed id means repeated provider warnings replace one another instead of stacking.
			mNotificationManager.notify(R.string.service_connectiondisabled, gpsNotification);
		}
	}
	
	public void notifyTargetHeatReached(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Today's bounds come from the current time. The template receives the calories, the
			// result of calEqualValue, and the steps, in that order.
			double heat = DBManager.getInstance(mContext).queryOneDayAllHeat(mContext, DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
			long steps = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext, DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
			String tickerText = String.format(mContext.getString(R.string.notify_reached_target_heat), (int)heat, 
					LocalUtils.calEqualValue(mContext, (int)heat), (int)steps);
			
			Notification.Builder builder = new Notification.Builder(mContext);
			Intent notificationIntent = new Intent(mContext, ScoreShareActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,notificationIntent,0);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.logo_48);
			builder.setContentIntent(contentIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(mContext.getString(R.string.app_name));
			builder.setTicker(tickerText);
			builder.setContentText(tickerText);
			Notification realNotify = builder.build();
			// The int cast keeps the low 32 bits of the time, so consecutive summaries usually get
			// distinct ids and each stays as its own notification.
			mNotificationManager.notify((int)System.currentTimeMillis(), realNotify);
		}
	}
	
	public void notifyAlarmTimeReached(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			double heat = DBManager.getInstance(mContext).queryOneDayAllHeat(mContext, DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
			int hamberger = (int)(heat/300);
			long steps = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext, DateUtil.getDayStartTimer(System.currentTimeMillis()), DateUtil.getDayEndTimer(System.currentTimeMillis()));
			// The template receives the steps, then the calories, then a nested string formatted
			// with calEqualValue's result.
			String tickerText = String.format(mContext.getString(R.string.notify_reached_alarm_time), (int)steps,(int)heat, String.format(mContext.getString(R.string.heat_hamburger_string), LocalUtils.calEqualValue(mContext, (int)heat)));
			
			Notification.Builder builder = new Notification.Builder(mContext);
			Intent notificationIntent = new Intent(mContext, WelcomeActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,notificationIntent,0);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.logo_48);
			builder.setContentIntent(contentIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(mContext.getString(R.string.app_name));
			builder.setTicker(tickerText);
			builder.setContentText(tickerText);
			Notification realNotify = builder.build();
			mNotificationManager.notify((int)System.currentTimeMillis(), realNotify);
		}
	}
}
