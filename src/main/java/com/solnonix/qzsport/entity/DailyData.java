/*
 * Serializable holder for one day's activity figures: a date string, calories as both a float and
 * a daily int total, a step count, run and ride distances, and a first-entry flag. It has only
 * plain getters and setters, with no checks or derived values.
 */
package com.solnonix.qzsport.entity;

import java.io.Serializable;

public class DailyData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 7838953365874469329L;

	private String date;// 日期
	private float heat;// 卡路里
	private int totalHeat;// 一天总计的卡路里
	private int stepNums;// 步数

	private float runDistance;// 跑步距离
	private float rideDistance;// 骑车距离
	
	/**
	 * Starts false, and only setFirstEnter changes it.
	 */
	private boolean isFirstEnter = false;

	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public float getHeat() {
		return heat;
	}

	public void setHeat(float heat) {
		this.heat = heat;
	}

	public int getTotalHeat() {
		return totalHeat;
	}

	public void setTotalHeat(int totalHeat) {
		this.totalHeat = totalHeat;
	}

	public int getStepNums() {
		return stepNums;
	}

	public void setStepNums(int stepNums) {
		this.stepNums = stepNums;
	}

	public float getRunDistance() {
		return runDistance;
	}

	public void setRunDistance(float runDistance) {
		this.runDistance = runDistance;
	}

	public float getRideDistance() {
		return rideDistance;
	}

	public void setRideDistance(float rideDistance) {
		this.rideDistance = rideDistance;
	}
}
