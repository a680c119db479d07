package com.solnonix.qzsport;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.solnonix.qzsport.ui.views.SlidingMenu;

public class QzSportApplication extends Application {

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
		mContext = getApplicationContext();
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
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
