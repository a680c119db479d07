/*
 * Manages the calorie target through one lazily created instance bound to the first Context given.
 * setTodayTargetHeat and both getters pick the newest row dated before a bound, sorting by date in
 * descending order. As a result, a day without its own row inherits the latest earlier target.
 * Database errors are printed, and the getters then return 0.0.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.solnonix.android.sdk.utils.DateUtil;

/**
 * 目标热量DB管理器
 */
@Table(name="target_heat_info")
public class TargetHeatInfoDbManager {
	private Context mContext;
	private static TargetHeatInfoDbManager mInstance;

	public static TargetHeatInfoDbManager getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new TargetHeatInfoDbManager(context);
		}
		return mInstance;
	}
	
	TargetHeatInfoDbManager(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * 更新或者新增当前目标热量信息
	 */
	public void updateTargetHeat(TargetHeatInfo targetHeatInfo)
	{
		try {
			DBManager.getDefaultDbUtils(mContext).saveOrUpdate(targetHeatInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置当天的目标热量
	 */
	public void setTodayTargetHeat(double targetHeat)
	{
		try {
			Selector selector = Selector.from(TargetHeatInfo.class);
			// A true second argument to orderBy sorts in descending order, so findFirst returns
			// the newest row dated before now.
			selector.where(
					WhereBuilder.b().and("date", "<", System.currentTimeMillis()));
			selector.orderBy("date", true);
			TargetHeatInfo heatInfo = DBManager.getDefaultDbUtils(mContext).findFirst(selector);
			
			// Only today's row is changed, and marked for the next upload; an earlier day's row is
			// kept and a new row is added for today.
			if(heatInfo != null && DBManager.isToday(heatInfo.targetDate))
			{
				heatInfo.targetHeat = targetHeat;
				heatInfo.isSync = 0;
				updateTargetHeat(heatInfo);
			}
			else
			{	
				// The new row is dated at today's day start and keeps the default isSync of 0.
				heatInfo = new TargetHeatInfo();
				heatInfo.targetDate = DateUtil.getDayStartTimer(System.currentTimeMillis());
				heatInfo.targetHeat = targetHeat;
				updateTargetHeat(heatInfo);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当天最新的目标
	 */
	public double getTodayTargetHeat()
	{
		// This falls back to the newest earlier target: if 300 was set yesterday and today has no
		// row, 300 is returned. It returns 0.0 only when no row is dated before now.
		try {
			Selector selector = Selector.from(TargetHeatInfo.class);
			selector.where(
					WhereBuilder.b().and("date", "<", System.currentTimeMillis()));
			selector.orderBy("date", true);
			TargetHeatInfo heat = DBManager.getDefaultDbUtils(mContext).findFirst(selector);
			if(heat != null)
			{
				return heat.targetHeat;
			}		
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0.0;
	}
	
	/**
	 * 获取某天最新的目标
	 */
	public double getSomeDayTargetHeat(long date)
	{
		try {
			Selector selector = Selector.from(TargetHeatInfo.class);
			// The bound is strict, so a row dated exactly at date is left out. With rows at day
			// starts D-1 (200) and D (250), passing D returns 200.
			selector.where(
					WhereBuilder.b().and("date", "<", date));
			selector.orderBy("date", true);
			TargetHeatInfo heat = DBManager.getDefaultDbUtils(mContext).findFirst(selector);
			if(heat != null)
			{
				return heat.targetHeat;
			}		
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

}
