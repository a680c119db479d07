/*
 * Persisted chart entry that ties a user id and a millisecond date to a value, which subclasses
 * supply through getValue.
 */
package com.solnonix.android.sdk.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.solnonix.android.sdk.utils.DateUtil;

import java.util.Calendar;

/**
 * 图表上显示的Item基类
 */
public class ChartViewItem extends EntityBase {
    /**
     * 所属用户id
     */
    @Column(column = "person_id")
    protected long mPersonId;

    /**
     * 信息所属日期，毫秒
     */
    @Column(column = "date")
    protected long mDate;

    public long getPersonId() {
        return mPersonId;
    }

    public void setPersonId(long personId) {
        mPersonId = personId;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first means the calendar carries only the stored instant, in the default time
        // zone.
        calendar.clear();
        calendar.setTimeInMillis(mDate);
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        // The date is stored after DateUtil.reformTime, so it may differ from the calendar's raw
        // millis.
        mDate = DateUtil.reformTime(calendar.getTimeInMillis());
    }

    /**
     * 子类返回热量数值或者距离或者步数的float值
     * @return
     */
    public float getValue() {
        return 0;
    }
}
