package com.solnonix.android.sdk.entity;

/**
 * 距离统计图数据对象
 */
public class BaseDistanceInfo {
	public double runDistance; // 跑步距离
	public double rideDistance; // 骑行距离
	public double walkDistance; // 步行距离
	public long steps; // 行走步数
	public long sportTime; // 运动时间
	public double totalDistance; // 总运动距离
	/**
	 * Timestamp in milliseconds that subclasses format for display.
	 */
	public long date;

}
