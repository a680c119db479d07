/*
 * The application object: at start it sets up the image loader, analytics and push SDKs and keeps
 * a static application context. It also holds process-wide static state for the sliding menu and
 * the last known map position. Screens that call addActivity and removeActivity can all be
 * finished at once by exitAllActivity. requestCurrentLocations asks for one GPS fix, converts it
 * to map coordinates, stores it in latLng and broadcasts it within this package.
 */
package com.solnonix.qzsport;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnonix.qzsport.ui.views.SlidingMenu;
import com.tendcloud.tenddata.TCAgent;

import cn.jpush.android.api.JPushInterface;

public class QzSportApplication extends Application {

	/** 当前定位的广播, 带 lat、lng(地图坐标) */
	public static final String ACTION_LOCATION_UPDATE = "com.solnonix.qzsport.location_update";

	private static Context mContext;
	/** 主界面的侧滑菜单 */
	public static SlidingMenu slidingMenu;
	/** 当前定位(地图坐标) */
	public static LatLng latLng;
	/** 打开着的界面, 由基类界面登记 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored statically so getContext works in code that has no Context; it is null until
		// onCreate runs.
		mContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		TCAgent.init(this);
		JPushInterface.init(this);
	}

	public static Context getContext() {
		return mContext;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有登记的界面 */
	public void exitAllActivity() {
		// Loops over a copy, so removeActivity calls made on the list while activities finish
		// cannot change the list being iterated.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 取一次当前GPS定位, 换成地图坐标后发广播 ACTION_LOCATION_UPDATE */
	public void requestCurrentLocations() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks the GPS provider for a single update only; callbacks run on the main looper, so
		// latLng is written on the main thread.
		lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Raw GPS coordinates are converted into the map's coordinate system before being
				// stored or broadcast.
				latLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
				Intent intent = new Intent(ACTION_LOCATION_UPDATE);
				intent.putExtra("lat", latLng.latitude);
				intent.putExtra("lng", latLng.longitude);
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}
}
