/*
 * Stores and reads per-person pedometer records through the xUtils DbUtils handle obtained once in
 * the constructor. Before each write, the code looks up an existing row by person and date (and,
 * for day records, the 24-hour duration) and copies its id into the incoming object, so
 * saveOrUpdate overwrites that row instead of inserting a second one. Day records carry a duration
 * of MIL_SECONDS_DAY, and both read methods filter on that value. Database errors are printed and
 * swallowed, and the reads then return null.
 */
package com.solnonix.android.sdk.step;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.PedometerInfo;

import java.util.Calendar;
import java.util.List;

public class PedometerDepositary {

    private static final String TAG = "PedometerDepositary";

    DbUtils mDbUtils;

    /**
     * 1000*60*60*24 = 86,400,000 ms, well inside int range. It is both the duration stored on a
     * whole-day record and the filter that picks such records out.
     */
    private static final int MIL_SECONDS_DAY = 1000*60*60*24;

    public PedometerDepositary(Context context) {
        mDbUtils = DBManager.getDefaultDbUtils(context);
    }

    /**
     * Each element is matched on person_id and date only, so a row of any duration on that date
     * has its id reused. One DbException stops the loop and leaves the remaining elements unsaved.
     */
    public void save(List<PedometerInfo> infoList) {
        try {
            Selector selector = Selector.from(PedometerInfo.class);
            for(PedometerInfo info : infoList) {
                // The where clause is set again for every element so that each lookup uses that
                // element's person and date.
                selector.where(WhereBuilder.b().and("person_id", "=", info.getPersonId())
                        .and("date", "=", info.getDate()));
                PedometerInfo pInfo = mDbUtils.findFirst(selector);
                if(pInfo != null) {
                    info.setId(pInfo.getId());
                }
                mDbUtils.saveOrUpdate(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's object is changed here: its duration is forced to a full day before the lookup
     * and save.
     */
    public void saveDayInfo(PedometerInfo info) {
        //Save all info with the duration of 24h;
        info.setDuration(MIL_SECONDS_DAY);

        try {
            Selector selector = Selector.from(PedometerInfo.class);
            selector.where(WhereBuilder.b().and("person_id", "=", info.getPersonId())
                    .and("date", "=", info.getDate())
                    .and("duration", "=", MIL_SECONDS_DAY));
            PedometerInfo pInfo = mDbUtils.findFirst(selector);
            if(pInfo != null) {
                Log.i(TAG, "Update this info, id is" + pInfo.getCalories());
                info.setId(pInfo.getId());
            }
            Log.i(TAG, info.toString());
            mDbUtils.saveOrUpdate(info);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<PedometerInfo> loadInfoList(long personId, long startTime, long endTime, int historyDays) {
        List<PedometerInfo> infoList = null;
        try {
            Selector selector = Selector.from(PedometerInfo.class);
            // A row is kept when its date is at most startTime and greater than endTime, so
            // startTime is the later bound. For example, start at day 10 and end at day 3 returns
            // days 4 to 10, sorted by date, newest first.
            selector.where(WhereBuilder.b().and("person_id", "=",personId)
                    .and("date", "<=", startTime)
                    .and("date", ">", endTime)
                    .and("duration", "=", MIL_SECONDS_DAY))
                    .orderBy("date", true);
            // A historyDays of zero or less leaves the query unlimited.
            if(historyDays > 0) {
                selector.limit(historyDays);
            }
            infoList = mDbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * The dateTime is cut to its local midnight before matching, so any instant within a day finds
     * the row whose date equals that day's start.
     */
    public PedometerInfo loadInfo(String personId, long dateTime) {
        PedometerInfo info = null;
        try {
            Selector selector = Selector.from(PedometerInfo.class);
            selector.where(WhereBuilder.b())
                    .and("person_id", "=", personId)
                    .and("date", "=", reformTime(dateTime))
                    .and("duration", "=", MIL_SECONDS_DAY);
            Log.i(TAG, selector.toString());
            info = mDbUtils.findFirst(selector);
            if(info != null) {
                Log.i(TAG, info.toString());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The milliseconds are dropped by dividing and multiplying by 1000, because Calendar.set(year,
     * month, day, h, m, s) leaves the MILLISECOND field untouched. For example, 12:34:56.789
     * becomes 12:34:56.000 and then 00:00:00.000 of the same local day.
     */
    private long reformTime(long time) {
        Calendar cal = Calendar.getInstance();
        time = time / 1000;
        cal.setTimeInMillis(time*1000);
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),0,0,0);
        Log.i(TAG, "reformed time as: " + cal.getTimeInMillis());
        return cal.getTimeInMillis();
    }

}
