/*
 * Represents one recorded GPS sport session as a row of sport_info, together with its location
 * points, which live in the separate locations table. The static queries load one session with its
 * points, or list the sessions of one type inside a time window. saveOrUpdate writes the session
 * and also copies in the points of a session that arrived with them. deseries builds an unsaved
 * instance from JSON and tags downloaded data as synced.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次GPS运动（走路、跑步、骑行），对应sport_info表；id由调用者设定（开始时间）
 */
@Table(name = "sport_info")
public class SportInfo implements Serializable {

	private static final long serialVersionUID = -2815166473012398370L;

	@Id
	public long id;
	/**
	 * 运动类型 0走路 1跑步 2骑行
	 */
	@Column(column = "sport_type")
	public int sportType;
	/**
	 * 目标类型 1距离 2时间 3卡路里
	 */
	public int detailType;
	/**
	 * 目标值（米、秒或千卡）
	 */
	public String targetValue;
	@Column(column = "start_date")
	public long startDate;
	@Column(column = "end_date")
	public long endDate;
	@Column(column = "sport_distance")
	public double sportDistance;
	@Column(column = "sport_heat")
	public double sportHeat;
	/**
	 * 平均速度 m/s
	 */
	public double sportSpeed;
	@Column(column = "sport_steps")
	public int sportSteps;
	/**
	 * 0为计步汇总行（不存储），保存的运动为1
	 */
	public int dataType = 1;
	@Column(column = "isSync")
	public int isSync;
	/**
	 * 定位点，不是表中的列
	 */
	public List<LocationInfo> locations;

	/**
	 * 按id获取运动及其定位点，没有则返回null
	 */
	public static SportInfo getSportInfoById(Context context, long id) {
		DbUtils dbUtils = DBManager.getDefaultDbUtils(context);
		try {
			// orderBy with desc false sorts the points by ascending id.
			SportInfo sportInfo = dbUtils.findFirst(Selector.from(SportInfo.class).where(WhereBuilder.b().and("id", "=", id)));
			if (sportInfo != null) {
				sportInfo.locations = dbUtils.findAll(Selector.from(LocationInfo.class)
						.where(WhereBuilder.b().and("sportId", "=", id)).orderBy("id", false));
				// findAll may return null; an empty list is put in its place, so callers can
				// iterate locations without a null check.
				if (sportInfo.locations == null) {
					sportInfo.locations = new ArrayList<LocationInfo>();
				}
			}
			return sportInfo;
		} catch (DbException e) {
			// On a database error the method returns null, the same result as when no row matches.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 某类型在时间段内的运动，按开始时间排序
	 */
	public static List<SportInfo> getSportsListByDate(Context context, int sportType, long start, long end) {
		try {
			// A session is included only if it lies entirely inside start..end; one that starts
			// inside the window but ends after end is left out. On a database error the method
			// returns null.
			return DBManager.getDefaultDbUtils(context).findAll(Selector.from(SportInfo.class)
					.where(WhereBuilder.b().and("sport_type", "=", sportType)
							.and("start_date", ">=", start).and("end_date", "<=", end))
					.orderBy("start_date", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 开始时间为startDate的运动id，没有则返回-1
	 */
	public long getSportId(Context context, long startDate) {
		try {
			// If several sessions share this startDate, only the first match is used.
			SportInfo sportInfo = DBManager.getDefaultDbUtils(context).findFirst(
					Selector.from(SportInfo.class).where(WhereBuilder.b().and("start_date", "=", startDate)));
			if (sportInfo != null) {
				return sportInfo.id;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 按id保存或更新；带有定位点（下载的运动）且库中还没有该运动的定位点时一并保存
	 */
	public void saveOrUpdate(Context context) {
		DbUtils dbUtils = DBManager.getDefaultDbUtils(context);
		try {
			dbUtils.saveOrUpdate(this);
			// Points are copied only when none are stored yet for this id, so saving a downloaded
			// session twice does not duplicate its track.
			if (locations != null && !locations.isEmpty()
					&& dbUtils.count(Selector.from(LocationInfo.class).where(WhereBuilder.b().and("sportId", "=", id))) == 0) {
				for (LocationInfo locationInfo : locations) {
					// Resetting the id to 0 makes saveOrUpdate insert each point as a new row with
					// a generated id, instead of overwriting a stored point that happens to share
					// the downloaded id.
					locationInfo.id = 0;
					locationInfo.sportId = id;
					dbUtils.saveOrUpdate(locationInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取上传时的json（属性名），下载的数据标记为已同步
	 */
	public static SportInfo deseries(JSONObject obj, boolean isDownload) {
		SportInfo sportInfo = new SportInfo();
		sportInfo.id = obj.optLong("id");
		sportInfo.sportType = obj.optInt("sportType");
		sportInfo.detailType = obj.optInt("detailType");
		// isNull is true both for a missing key and for an explicit JSON null, and in either case
		// targetValue stays null.
		sportInfo.targetValue = obj.isNull("targetValue") ? null : obj.optString("targetValue");
		sportInfo.startDate = obj.optLong("startDate");
		sportInfo.endDate = obj.optLong("endDate");
		// Missing or non-numeric values become 0.
		sportInfo.sportDistance = obj.optDouble("sportDistance", 0);
		sportInfo.sportHeat = obj.optDouble("sportHeat", 0);
		sportInfo.sportSpeed = obj.optDouble("sportSpeed", 0);
		sportInfo.sportSteps = obj.optInt("sportSteps");
		// Downloaded data is marked synced (1) whatever the JSON says; otherwise the JSON's own
		// isSync is kept, defaulting to 0.
		sportInfo.isSync = isDownload ? 1 : obj.optInt("isSync");
		JSONArray array = obj.optJSONArray("locations");
		if (array != null) {
			sportInfo.locations = new ArrayList<LocationInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject l = array.optJSONObject(i);
				LocationInfo locationInfo = new LocationInfo();
				// Each point inherits the session's id and sync flag; lan and lon are kept as the
				// strings found in the JSON.
				locationInfo.sportId = sportInfo.id;
				locationInfo.isSync = sportInfo.isSync;
				locationInfo.lan = l.optString("lan");
				locationInfo.lon = l.optString("lon");
				locationInfo.time = l.optLong("time");
				locationInfo.speed = (float) l.optDouble("speed", 0);
				locationInfo.distance = l.optLong("distance");
				sportInfo.locations.add(locationInfo);
			}
		}
		return sportInfo;
	}
}
