/*
 * Maps the steps_info table, where each row holds one day's value for one record type, along with
 * calories, a day-start timestamp and a sync flag. generateStepsInfo builds today's record,
 * reusing the stored row of the same type when there is one. saveOrUpdate writes a record without
 * adding a second row for a day and type that already has one. series, seriesToJsonObj and
 * deseries convert records to and from JSON under the keys stepNum, stepHeat, stepTime, stepType
 * and id. The sync flag is never written to JSON; deseries sets it to 1 for downloaded data.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.solnonix.android.sdk.utils.DateUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="steps_info")
public class StepsInfo implements Serializable {
	/*
	 * 
	 * 此类定义了运动步骤信息的数据库中值对应的key和一些需要被其他对象调用到的公共方法
	 * 
	 */

	private static final long serialVersionUID = -1394477761946361872L;
	/**
	 * These column names are shared by the field annotations and the where clauses below, so a
	 * column is renamed here only.
	 */
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_CAL = "calorie";
	public static final String COLUMN_DATE = "time";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SYNC = "isSync";
	public static final String TAG = "StepsInfo";

	@Column(column = COLUMN_CAL)
	private double stepHeat;

	@Column(column = COLUMN_DATE)
	private long stepTime;

	@Column(column = COLUMN_TYPE)
	private int stepType;

	/**
	 * 0 marks a row changed locally, and deseries sets 1 for downloaded rows.
	 */
	@Column(column = COLUMN_SYNC)
	private int isSync;

	/**
	 * Holds the step count for type 0 and the distance for any other type, as chosen in
	 * generateStepsInfo.
	 */
	@Column(column = COLUMN_VALUE)
	private double stepNum;

	@Id
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getStepHeat() {
		return stepHeat;
	}

	public void setStepHeat(double stepHeat) {
		this.stepHeat = stepHeat;
	}

	public long getStepTime() {
		return stepTime;
	}

	public void setStepTime(long stepTime) {
		this.stepTime = stepTime;
	}

	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public double getStepValue() {
		return stepNum;
	}

	public void setStepValue(double stepValue) {
		this.stepNum = stepValue;
	}

	/**
	 * Returns an unsaved record for today, so the caller must still save it. If a stored row
	 * matches today's day start and type, it is reused and keeps its id; otherwise, or if the
	 * lookup fails, a new object is made. For example, steps 1200 and distance 0.8 give a value of
	 * 1200 for type 0, but 0.8 for type 2.
	 */
	public static StepsInfo generateStepsInfo(Context context, int steps, float calories, float distance, int type) {
		// 新增当天步骤数据，首先判断是否有同意时间、type一致的数据
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and(COLUMN_DATE, "=", DateUtil.getDayStartTimer(System.currentTimeMillis())).and(COLUMN_TYPE, "=", type));
		StepsInfo stepsInfo = null;
		try {
			stepsInfo = DBManager.getDefaultDbUtils(context).findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (stepsInfo == null) {
			stepsInfo = new StepsInfo();
		}

		// Resetting the flag makes the refreshed row count as not yet synced.
		stepsInfo.setIsSync(0);
		stepsInfo.setStepHeat(calories);
		// type 0 记录步数，其他类型记录距离
		if (type == 0) {
			stepsInfo.setStepValue(steps);
		} else {
			stepsInfo.setStepValue(distance);
		}
		stepsInfo.setStepTime(DateUtil.getDayStartTimer(System.currentTimeMillis()));
		stepsInfo.setStepType(type);

		return stepsInfo;
	}

	public static void saveOrUpdate(Context context, StepsInfo stepsInfo) {
		
		if (stepsInfo != null) {
			try {
				// A record for today overwrites the stored value and calories of the matching row,
				// which keeps its own id and sync flag. A record for another day is only inserted
				// when that day and type have no row, so past rows are never changed here.
				if (stepsInfo.getStepTime() == DateUtil.getDayStartTimer(System.currentTimeMillis())) {

					Selector selector = Selector.from(StepsInfo.class);
					selector.where(WhereBuilder.b().and(StepsInfo.COLUMN_DATE, "=", stepsInfo.getStepTime()).and(StepsInfo.COLUMN_TYPE, "=", stepsInfo.getStepType()));
					StepsInfo localStepsInfo = DBManager.getDefaultDbUtils(context).findFirst(selector);
					if (localStepsInfo != null) {
						localStepsInfo.setStepValue(stepsInfo.getStepValue());
						localStepsInfo.setStepHeat(stepsInfo.getStepHeat());
						localStepsInfo.setStepType(stepsInfo.getStepType());

						DBManager.getDefaultDbUtils(context).saveOrUpdate(localStepsInfo);
					} else {
						DBManager.getDefaultDbUtils(context).saveOrUpdate(stepsInfo);
					}
				} else {
					Selector selector = Selector.from(StepsInfo.class);
					selector.where(WhereBuilder.b().and(StepsInfo.COLUMN_DATE, "=", stepsInfo.getStepTime()).and(StepsInfo.COLUMN_TYPE, "=", stepsInfo.getStepType()));
					StepsInfo localStepsInfo = DBManager.getDefaultDbUtils(context).findFirst(selector);

					if (localStepsInfo == null) {
						DBManager.getDefaultDbUtils(context).saveOrUpdate(stepsInfo);
					}
				}
			} catch (Exception e) {
				// Any failure, database errors included, is printed and the write is dropped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaves out id and isSync.
	 */
	public String toString() {
		return "stepHeat = " + this.stepHeat + " , stepNum = " + this.stepNum + ", stepTime = " + this.stepTime + ", stepType = " + this.stepType;
	}

	// 序列化Json对象
	public String series() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("stepNum", this.stepNum);
		obj.put("stepHeat", this.stepHeat);
		obj.put("stepTime", this.stepTime);
		obj.put("stepType", this.stepType);
		obj.put("id", this.id);
		return obj.toString();
	}

	public JSONObject seriesToJsonObj() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("stepNum", this.stepNum);
		obj.put("stepHeat", this.stepHeat);
		obj.put("stepTime", this.stepTime);
		obj.put("stepType", this.stepType);
		obj.put("id", this.id);
		return obj;
	}

	// 反序列化Json对象
	public static StepsInfo deseries(JSONObject sInfoObj, boolean isDownload) {
		// Because the opt getters are used, a missing stepNum or stepHeat gives NaN and a missing
		// stepTime or stepType gives 0. isSync stays 0 unless isDownload is true.
		StepsInfo stepsInfo = new StepsInfo();

		if(isDownload)
		{
			stepsInfo.setIsSync(1);
		}
		stepsInfo.setStepValue(sInfoObj.optDouble("stepNum"));
		stepsInfo.setStepHeat(sInfoObj.optDouble("stepHeat"));
		stepsInfo.setStepTime(sInfoObj.optLong("stepTime"));
		stepsInfo.setStepType(sInfoObj.optInt("stepType"));
		try {
			// id is set only when the key is present. A non-numeric id throws JSONException, which
			// is printed, and id stays 0.
			if (sInfoObj.has("id"))
			{
				stepsInfo.id = (sInfoObj.getLong("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stepsInfo;

	}

}
