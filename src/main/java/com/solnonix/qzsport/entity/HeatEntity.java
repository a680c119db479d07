package com.solnonix.qzsport.entity;

/**
 * Public fields with no checks; type and displayName share the same 0 walk, 1 run, 2 ride order.
 */
public class HeatEntity {
	public long time;//时间戳
	public int type;//运动分类 ，0走路 1跑步 2骑车
	public String displayName;//向用户展示的分类，0步行1跑步2骑车
	public int heat;//卡路里
	public int percent;//占比百分比显示
	public int displayColor;//用来区分走路、跑步、骑车的卡路里占比
}
