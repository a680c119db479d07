/*
 * Maps a pedometer summary with its duration and calories onto the pedometer_info table; the id,
 * person id and date fields are inherited from ChartViewItem.
 */
package com.solnonix.android.sdk.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.solnonix.android.sdk.entity.ChartViewItem;

/**
 * 计步汇总（某用户某日一段时长内的卡路里）
 */
@Table(name = "pedometer_info")
public class PedometerInfo extends ChartViewItem {

	/**
	 * 时长，毫秒
	 */
	@Column(column = "duration")
	private int mDuration;

	@Column(column = "calories")
	private float mCalories;

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public float getCalories() {
		return mCalories;
	}

	@Override
	public String toString() {
		return "id = " + getId() + ", personId = " + mPersonId + ", date = " + mDate + ", duration = " + mDuration + ", calories = " + mCalories;
	}
}
