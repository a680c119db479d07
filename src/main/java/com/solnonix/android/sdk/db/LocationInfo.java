/*
 * Stores one location fix of a recorded sport as a row of the locations table, converting the raw
 * GPS position to map coordinates before saving. Each row links to its sport through sportId.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

/**
 * 一次运动的一个定位点，对应locations表
 */
@Table(name = "locations")
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 4437920465338720618L;

	@Id
	public long id;
	/**
	 * 所属运动id（SportInfo.id）
	 */
	@Column(column = "sportId")
	public long sportId;
	/**
	 * 同步状态
	 */
	@Column(column = "isSync")
	public int isSync;
	/**
	 * 纬度、经度（地图坐标）
	 */
	public String lan;
	public String lon;
	public long time;
	public float speed;
	/**
	 * 距上一点的距离（米）
	 */
	public long distance;

	/**
	 * 保存一个定位点；GPS坐标先转换成地图坐标，画轨迹时直接使用
	 */
	public void saveOrUpdate(Context context, long sportId, long distance, Location location, float speed) {
		GeoPoint geoPoint = CoordinateConvert.fromGpsToAMap(location.getLatitude(), location.getLongitude());
		this.sportId = sportId;
		this.distance = distance;
		this.speed = speed;
		this.time = location.getTime();
		// getLatitudeE6 holds degrees times one million, so multiplying by 1e-6 gives degrees; for
		// example 31230000 becomes about 31.23, which is stored as text.
		this.lan = String.valueOf(geoPoint.getLatitudeE6() * 1e-6);
		this.lon = String.valueOf(geoPoint.getLongitudeE6() * 1e-6);
		// A database failure is only printed; the caller is not told that the point was lost.
		try {
			DBManager.getDefaultDbUtils(context).saveOrUpdate(this);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
