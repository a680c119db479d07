package com.solnonix.android.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.solnonix.android.sdk.R;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;

/**
 * Posts the app's status-bar notifications through one lazily created instance. Four kinds are
 * posted: a target-reached message built from today's heat and walk steps; a backup-in-progress
 * notice; its finishing replacement, which shares NOTIFY_ID_START_BACKUP; and an ongoing steps
 * notification with a custom layout under NOTIFY_ID_STEPS_UPDATE. The steps notification keeps
 * lastPercent and percentBmp between calls, so the ring bitmap is redrawn only when the
 * whole-number percentage changes. Each posting method does nothing below API 14.
 */
public class NotifyManager {
    private static NotifyManager instance;
    private Context mContext;
    private NotificationManager mNotificationManager;

    /**
     * These work out to 4097 and 4098. Posting again with the same fixed id replaces the
     * notification already shown under it.
     */
    public static final int NOTIFY_ID_START_BACKUP = (1 << 12) + 1;
    public static final int NOTIFY_ID_STEPS_UPDATE = (1 << 12) + 2;

    /**
     * Starts at -1 so that the first updateStepsNotify call with a non-negative percent draws the
     * ring.
     */
    int lastPercent = -1;
    Bitmap percentBmp = null;
    private static final String TAG = "NotifyManager";

    /**
     * The first call creates the instance and keeps its context. Later calls return that instance
     * and ignore their own context argument.
     */
    public static NotifyManager getInstance(Context context) {
        if(instance == null) {
            instance = new NotifyManager(context);
        }
        return instance;
    }

    NotifyManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    @SuppressLint("NewApi")
    public void notifyTargetHeatReached() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            double todayHeat = DBManager.getInstance(mContext).queryOneDayAllHeat(
                    mContext,
                    DateUtil.getDayStartTimer(System.currentTimeMillis()),
                    DateUtil.getDayEndTimer(System.currentTimeMillis()));

            int heatUnits = (int)(todayHeat / 300);

            long steps = DBManager.getInstance(mContext).queryCommonWalkSteps(mContext,
                    DateUtil.getDayStartTimer(System.currentTimeMillis()),
                    DateUtil.getDayEndTimer(System.currentTimeMillis()));

            // The ticker arguments are today's heat cut to an int, the food-equivalent text from
            // calEqualValue, and today's walk steps.
            String ticker = String.format(mContext.getString(R.string.notify_reached_target_heat),
                    (int)todayHeat,
                    LocalUtils.calEqualValue(mContext, (int)todayHeat),
                    (int)steps);

            Notification.Builder builder = new Notification.Builder(mContext);
            Intent intent = new Intent("com.solnonix.qzsport.action_share_score_page");
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                    intent, 0);

            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo_48);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(mContext.getString(R.string.app_name));
            builder.setTicker(ticker);
            builder.setContentText(ticker);

            Notification notification = builder.build();
            // The current time cast to int is used as the id, so each call adds its own
            // notification instead of replacing the last one.
            mNotificationManager.notify((int) System.currentTimeMillis(),
                    notification);
        }
    }

    @SuppressLint("NewApi")
    public void notifyStartBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String ticker = mContext.getString(R.string.notify_msg_backup_start);

            Notification.Builder builder = new Notification.Builder(mContext);
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    intent, 0);

            // Ongoing and not auto-cancelled, so it stays until notifyFinishBackup reposts under
            // the same id or it is cancelled through the manager.
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.logo_48);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(mContext.getString(R.string.app_name));
            builder.setTicker(ticker);
            builder.setOngoing(true);
            builder.setContentText(ticker);

            Notification notification = builder.build();
            mNotificationManager.notify(NOTIFY_ID_START_BACKUP,
                    notification);

        }
    }

    /**
     * Reposts under NOTIFY_ID_START_BACKUP, replacing the ongoing start notice with one that is
     * not ongoing and clears when tapped. setOnlyAlertOnce stops repeat posts under this id from
     * alerting again.
     */
    public void notifyFinishBackup(String ticker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification.Builder builder = new Notification.Builder(mContext);
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    intent, 0);

            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo_48);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis() + 3000);
            builder.setContentTitle(mContext.getString(R.string.app_name));
            builder.setTicker(ticker);

            builder.setContentText(ticker);
            builder.setOnlyAlertOnce(true);

            Notification notification = builder.build();
            mNotificationManager.notify(NOTIFY_ID_START_BACKUP,
                    notification);

        }
    }

    /**
     * A new RemoteViews is built on every updateStepsNotify call; this field holds only the latest
     * one.
     */
    RemoteViews remoteViews;
    @SuppressLint("NewApi")
    public void updateStepsNotify(int steps) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification.Builder builder = new Notification.Builder(mContext);
            Intent intent = new Intent("com.solnonix.qzsport.action_main");
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                    intent, 0);

            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.steps_notify);

            double todayCal = DBManager.getInstance(mContext).queryOneDayAllHeat(
                    mContext,
                    DateUtil.getDayStartTimer(System.currentTimeMillis()),
                    DateUtil.getDayEndTimer(System.currentTimeMillis()));

            //Get today's run distance
            double runDistance = DBManager.getInstance(mContext).queryRunDistance(mContext,
                    DateUtil.getDayStartTimer(System.currentTimeMillis()),
                    DateUtil.getDayEndTimer(System.currentTimeMillis()));


            double targetCal = TargetHeatInfoDbManager.getInstance(mContext).getTodayTargetHeat();
            // A zero target falls back to 500, which also keeps the division below from dividing
            // by zero.
            if (targetCal == 0) {
                targetCal = 500;
            }
            // 以整数为单位进行转换
            double per = Math.floor((100 * todayCal / targetCal));
            per = per >= 100 ? 100 : per;

            remoteViews.setTextViewText(R.id.steps_counter,
                    String.format(mContext.getString(R.string.unit_steps), steps));
            remoteViews.setTextViewText(R.id.calories_counter,
                    String.format(mContext.getString(R.string.unit_cal), (int)(todayCal)));
            //Format distance as kilo meters
            remoteViews.setTextViewText(R.id.steps_distance, String.format(mContext.getString(R.string.notify_unit_distance), String.valueOf(LocalUtils.round(runDistance / 1000, 2))));

            int percent = 0;
            try {
                // per is a double such as 27.0. Its string "27.0" is cut to "27" by splitDot so
                // parseInt accepts it. If parsing fails, percent stays 0.
                percent = Integer.parseInt(TargetUtils.splitDot(per));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is rebuilt only when the percent changes, and the old one is recycled
            // first. Otherwise the percentBmp kept from an earlier call is reused.
            if(percent != lastPercent) {
                lastPercent = percent;
                if(percentBmp != null && !percentBmp.isRecycled()) {
                    percentBmp.recycle();
                    percentBmp = null;
                }
                percentBmp = BitmapUtils.generateCalRateBitmap(percent);
            }

            if(percentBmp != null) {
                remoteViews.setImageViewBitmap(R.id.steps_progress, percentBmp);
            }

            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.logo_48);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(mContext.getString(R.string.app_name));
            builder.setTicker("");
            builder.setOngoing(true);

            builder.setContentText("");
            builder.setContent(remoteViews);
            Notification notification = builder.build();

            // The fixed id makes each update replace the previous steps notification rather than
            // add another one.
            mNotificationManager.notify(NOTIFY_ID_STEPS_UPDATE,
                    notification);
        }
    }

}
