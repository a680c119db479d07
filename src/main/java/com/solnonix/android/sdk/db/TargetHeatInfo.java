/*
 * Maps target_heat_info rows, each a calorie target for one date with a sync flag, and converts
 * them to and from JSON under the keys id, targetHeat and time. saveOrUpdate inserts a target when
 * its date has no row yet. When a row for that date exists, it overwrites only today's stored
 * target, which it gets from DBManager, and leaves other dates unchanged.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应target_heat_info表的javabean
 */
@Table(name = "target_heat_info")
public class TargetHeatInfo implements Serializable {

	private static final long serialVersionUID = 1314473038547704683L;
	/**
	 * id
	 */
	@Id
	public long id;
	/**
	 * 目标热量值
	 */
	@Column(column = "target_heat")
	public double targetHeat;
	/**
	 * 目标日期
	 */
	@Column(column = "date")
	public long targetDate;
	/**
	 * 同步状态
	 */
	@Column(column = "isSync")
	public int isSync;

	// json 序列化
	public String series() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("targetHeat", this.targetHeat);
		// The date is written under the key "time", as deseries reads it.
		obj.put("time", this.targetDate);
		return obj.toString();
	}

	
	public JSONObject seriesToJsonObj() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("targetHeat", this.targetHeat);
		obj.put("time", this.targetDate);
		return obj;
	}

	// json 反序列化
	public static TargetHeatInfo deseries(JSONObject jsonObject, boolean isDownload) throws JSONException {
		// id and isSync are read only for downloaded data; otherwise both stay 0. A missing
		// targetHeat gives NaN, and a missing time gives 0.
		TargetHeatInfo targetHeatInfo = new TargetHeatInfo();
		if(isDownload)
		{
			targetHeatInfo.id = jsonObject.optLong("id");
			targetHeatInfo.isSync = 1;
		}
		
		targetHeatInfo.targetHeat = jsonObject.optDouble("targetHeat");
		targetHeatInfo.targetDate = jsonObject.optLong("time");
		return targetHeatInfo;
	}

	// 保存或者修改
	public void saveOrUpdate(Context context, TargetHeatInfo targetHeatInfo) {
		// Works only on the argument, not on this object, and any exception is printed and
		// swallowed.
		try {
			if (hasTargetHeatData(context, targetHeatInfo)) {
				if (DBManager.isToday(targetHeatInfo.targetDate)) {
					TargetHeatInfo info = DBManager.getTodayTargetHeatInfo(context);
					info.targetHeat = targetHeatInfo.targetHeat;
					DBManager.getDefaultDbUtils(context).saveOrUpdate(info);
				}
			} else {
				DBManager.getDefaultDbUtils(context).saveOrUpdate(targetHeatInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断数据库里是否已有targetDate这一时间的目标
	private boolean hasTargetHeatData(Context context, TargetHeatInfo targetHeatInfo) {
		// The date must match exactly. A database error counts as no row, which sends saveOrUpdate
		// down the insert path.
		boolean result = false;
		Selector selector = Selector.from(TargetHeatInfo.class);
		selector.where(WhereBuilder.b().and("date", "=", targetHeatInfo.targetDate));

		try {
			if (DBManager.getDefaultDbUtils(context).count(selector) > 0) {
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
}
