/*
 * Holds per-activity and total calorie figures for one date, ordered by total heat alone.
 */
package com.solnonix.android.sdk.entity;

/**
 * 热量统计信息基类
 */
public class BaseHeatInfo implements Comparable<BaseHeatInfo> {
	public double runHeat; // 跑步热量
	public double rideHeat; // 骑行热量
	public double walkHeat; // 步行热量
	public double totalHeat; // 总看运动热量

	public long date;

	public BaseHeatInfo() {
	}

	@Override
	public int compareTo(BaseHeatInfo another) {
		// A null argument sorts after this object; otherwise equal totals compare as 0.
		if (another == null) {
			return -1;
		}

		if (this.totalHeat > another.totalHeat) {
			return 1;
		} else if (this.totalHeat == another.totalHeat) {
			return 0;
		} else {
			return -1;
		}
	}

}
