/*
 * Shows a pageable set of daily sport summaries (steps, run and ride distance, heat against a heat
 * target) and keeps today's page live from the pedometer. onCreateView builds the pager and
 * adapter, then initData fills the shared list with one DailyData per day from DBManager queries.
 * selectPosition and itemDate track the shown page; refreshData and the step listener only redraw
 * when that page is today. The broadcast receiver and onResume rebuild the list with initData, so
 * onCreateView must have created the list before either runs.
 */
package com.solnonix.qzsport.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.adapter.HomeAdapter;
import com.solnonix.qzsport.entity.DailyData;
import com.solnonix.qzsport.ui.ScoreShareActivity;
import com.solnonix.qzsport.ui.views.HelTextView;
import com.solnonix.qzsport.ui.views.HomeArc;
import com.solnonix.qzsport.ui.views.JazzyViewPager;
import com.solnonix.qzsport.ui.views.SlidingMenu;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;
import com.solnonix.qzsport.utils.LogUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动中心
 */
public class SportCenterFragment extends BaseServiceFragment implements View.OnClickListener {

	/**
	 * Receiving a broadcast with this action makes the fragment rebuild every page through
	 * initData.
	 */
	public static String UPDATE_DATA_ACTION = "com.solnonix.qzsport.update_action";

	private Intent intent;
	private ImageView share_icon, menu_icon;
	private JazzyViewPager viewPager;
	private HomeAdapter adapter;
	private List<DailyData> list;

	private Context context;
	public final int NOTIFI_DATA = 8720;

	private Pedometer mPedometer;
	private TargetHeatInfoDbManager targetDbManager;

	private float totalStep = 0;

	// 标记当前显示第几页
	private int selectPosition = 0;

	/**
	 * Rebuilds all pages, so new or changed records show without reopening the screen.
	 */
	BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The same context registers the receiver here and unregisters it in onDestroy, so it must
		// stay the same object between the two.
		context = getActivity();
		mPedometer = Pedometer.getInstance();
		targetDbManager = TargetHeatInfoDbManager.getInstance(context);
		super.onCreate(savedInstanceState);
		IntentFilter updateDataFilter = new IntentFilter(UPDATE_DATA_ACTION);
		updateDataFilter.addAction(UPDATE_DATA_ACTION);
		context.registerReceiver(updateDataReceiver, updateDataFilter);
	}

	private String itemDate;

	@Override
	public void onPause() {
		// Flushes pending steps before unhooking the callback and disconnecting, undoing what
		// onResume set up.
		if (mPedometer != null) {
			mPedometer.flush();
			Log.e("wxf", "unregisterStepsCallback");
			mPedometer.unregisterStepsCallback();
			mPedometer.disconnect(getActivity());
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(updateDataReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reconnects and re-registers the step listener that onPause removed, then redraws the
		// shown page.
		if (mPedometer != null) {
			mPedometer.connect(getActivity());
			Log.e("wxf", "registerStepsCallback");
			mPedometer.registerStepsCallback(mOnStepListener);
		}
		refreshData();
		// If the last page is not today, the date has changed while the fragment was hidden, so
		// the list is rebuilt. An empty list gives -1 here and the range check skips it.
		int topSelectPosition = list.size() - 1;
		if (topSelectPosition >= 0 && topSelectPosition < list.size()) {
			String topSelectDate = list.get(topSelectPosition).getDate();
			if (!DateUtil.isToday(topSelectDate)) {
				initData();
			}
		}
	}

	/**
	 * Redraws the primary page only when the selected page is today and the adapter has a view for
	 * it; past days keep the values from initData.
	 */
	private void refreshData() {
		if (selectPosition >= 0 && selectPosition < list.size()) {
			String date = list.get(selectPosition).getDate();
			if (DateUtil.isToday(date)) {

				View unit_view = adapter.getPrimaryItem();
				Log.d("wxf", "unit_view=" + unit_view);
				if (unit_view != null) {
					double newTargetHeat =  targetDbManager.getSomeDayTargetHeat(DateUtil.endDayTime(date));
					// A stored target of 0 means none was set, so 500 is shown and used as the
					// arc's total.
					if(newTargetHeat == 0){
						newTargetHeat = 500;
					}

					long startDate = DateUtil.startDayTime(date);
					long endDate = DateUtil.endDayTime(date);
					// Reuses the list's own DailyData object, so querySportData updates the cached
					// entry in place rather than a copy.
					data = list.get(selectPosition);
					data.setDate(date);
					data = querySportData(data, startDate, endDate);

					TextView unit_tv = (TextView) unit_view.findViewById(R.id.sport_unit_tv);
					HelTextView run_num_tv = (HelTextView) unit_view.findViewById(R.id.run_num_tv);
					HelTextView ride_num_tv = (HelTextView) unit_view.findViewById(R.id.ride_num_tv);
					HelTextView walk_num_tv = (HelTextView) unit_view.findViewById(R.id.walk_num_tv);
					walk_num_tv.setText(data.getStepNums() + "");
					TextView sport_heat_tv = (TextView) unit_view.findViewById(R.id.sport_heat_tv);
					unit_tv.setText(String.format(context.getString(R.string.target_heat_set), (int) newTargetHeat));

					LinearLayout ll = (LinearLayout) unit_view.findViewById(R.id.ll);

					Log.e("wxf", "refresh=" + data.getRunDistance() / 1000f + "stepNums=" + data.getStepNums());
					// Distances are divided by 1000 and rounded to two places, e.g. 1234 becomes
					// 1.23.
					run_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(data.getRunDistance() / 1000f, 2)));
					ride_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(data.getRideDistance() / 1000f, 2)));
					double heat = LocalUtils.round(data.getHeat(), 1);
					sport_heat_tv.setText(TargetUtils.splitDot(heat));
					int count = ll.getChildCount();
					// The arc is expected as the first child of the layout; its total is the heat
					// target and its current value is the day's heat.
					if (count > 0) {
						HomeArc view = (HomeArc) ll.getChildAt(0);
						view.setTotalValue((float) newTargetHeat);
						view.setCurrentValue(data.getHeat());
						view.invalidate();
					}

				}

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sport_center, container, false);

		menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
		menu_icon.setOnClickListener(this);

		share_icon = (ImageView) view.findViewById(R.id.share_icon);
		share_icon.setOnClickListener(this);

		viewPager = (JazzyViewPager) view.findViewById(R.id.viewPager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectPosition = position;
				// itemDate follows the shown page so that sharing sends that page's date.
				itemDate = list.get(selectPosition).getDate();
				refreshData();
				if(QzSportApplication.slidingMenu != null){
					// 仅第一页允许全屏滑出菜单
					switch(position){
					case 0: QzSportApplication.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					    break;
					default:QzSportApplication.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The adapter holds this same list, and initData refills it in place before each
		// setDataChange.
		list = new ArrayList<DailyData>();
		adapter = new HomeAdapter(list, context);
		adapter.setJazzPager(viewPager);
		viewPager.setAdapter(adapter);
		initData();
		return view;
	}

	/**
	 * Builds pages from the oldest stored sport time up to the end of today. With no records (time
	 * 0) or a difference of 0 days, only a single entry for today is made.
	 */
	private void initData() {
		list.clear();
		long oldTime = DBManager.getInstance(getActivity()).getOldestSportTime();
		int day = 0;
		if (oldTime > 0l) {
			day = (int) DateUtil.dateDiff(oldTime, DateUtil.endDayTime());
		}
		LogUtils.debug("wxf", "time=" + oldTime + ",day = " + day);
		if (day != 0) {
			List<String> dates = DateUtil.calcDaysFromDate(DateUtil.getCurrentTime(), day);
			// The dates are added in reverse of their returned order, and the last entry is
			// treated as today.
			for (int i = dates.size() - 1; i >= 0; i--) {
				DailyData daily = queryDataByDate(dates.get(i));
				list.add(daily);
			}
			adapter.setDataChange(list);
			selectPosition = list.size() - 1;
			itemDate = DateUtil.getCurrentTime();
			// Passes one past the last index; ViewPager clamps it, so the pager lands on the final
			// page.
			viewPager.setCurrentItem(list.size());
		} else {
			DailyData daily = new DailyData();
			daily.setDate(DateUtil.getCurrentTime());
			daily = querySportData(daily, DateUtil.startDayTime(), DateUtil.endDayTime());
			list.add(daily);
			itemDate = DateUtil.getCurrentTime();
			adapter.setDataChange(list);
		}

	}

	/**
	 * Builds a new entry for one day. Steps are the sum of two step sources, held as float and
	 * cast to int.
	 */
	private DailyData queryDataByDate(String date) {
		long startDate = DateUtil.startDayTime(date);
		long endDate = DateUtil.endDayTime(date);
		float totalStep = DBManager.getInstance(getActivity()).queryCommonWalkSteps(context, startDate, endDate)
				+ DBManager.getInstance(getActivity()).queryWalkSteps( startDate,
						endDate);
		float totalHeat = DBManager.getInstance(getActivity()).queryOneDayAllHeat(context, startDate, endDate);
		float runDistance = DBManager.getInstance(getActivity()).queryRunDistance(context, startDate, endDate);
		float rideDistance = DBManager.getInstance(getActivity()).queryRideDistance(context, startDate, endDate);

		DailyData data = new DailyData();
		data.setDate(date);
		data.setHeat(totalHeat);
		data.setRideDistance(rideDistance);
		data.setRunDistance(runDistance);
		data.setStepNums((int) totalStep);
		return data;
	}

	/**
	 * Fills the given entry with the day's totals and returns the same object. It does not set the
	 * date, so callers set it first.
	 */
	private DailyData querySportData(DailyData data, long startDate, long endDate) {
		long totalStep = DBManager.getInstance(getActivity()).queryCommonWalkSteps(context, startDate, endDate)
				+ DBManager.getInstance(getActivity()).queryWalkSteps( startDate,
						endDate);
		float totalHeat = DBManager.getInstance(getActivity()).queryOneDayAllHeat(context, startDate, endDate);
		float runDistance = DBManager.getInstance(getActivity()).queryRunDistance(context, startDate, endDate);
		float rideDistance = DBManager.getInstance(getActivity()).queryRideDistance(context, startDate, endDate);
		LogUtils.debug("wxf", "runDistance=" + runDistance);
		data.setHeat(totalHeat);
		data.setRideDistance(rideDistance);
		data.setRunDistance(runDistance);
		data.setStepNums((int) totalStep);
		return data;
	}

	private DailyData data = null;

	/**
	 * Called by the pedometer while connected. Steps and run distance come straight from the
	 * callback, while ride distance and heat are re-read from the database. Only the views are
	 * updated, not the list entry.
	 */
	Pedometer.OnStepListener mOnStepListener = new Pedometer.OnStepListener() {

		@Override
		public void onStep(int step, float speed, float calories, long time, float distance) {
			HarwkinLogUtils.getInstance().error("wxf",
					"step = " + step + ",speed = " + speed + ",calories = " + calories + ",time = " + time + ",distance = " + distance);
			// Skips the update if the list is empty or the shown page is not today, so past days
			// are never overwritten with live counts.
			if (selectPosition >= 0 && selectPosition < list.size()) {
				DailyData data = list.get(selectPosition);
				if (DateUtil.isToday(data.getDate())) {
					View currentView = adapter.getPrimaryItem();
					if (currentView != null) {
						long startDate = DateUtil.startDayTime(data.getDate());
						long endDate = DateUtil.endDayTime(data.getDate());
						float totalHeat = DBManager.getInstance(getActivity()).queryOneDayAllHeat(context, startDate,
								endDate);
						float rideDistance = DBManager.getInstance(getActivity()).queryRideDistance(context, startDate,
								endDate);
						HelTextView walk_num_tv = (HelTextView) currentView.findViewById(R.id.walk_num_tv);
						HelTextView run_num_tv = (HelTextView) currentView.findViewById(R.id.run_num_tv);
						HelTextView ride_num_tv = (HelTextView) currentView.findViewById(R.id.ride_num_tv);
						TextView sport_heat_tv = (TextView) currentView.findViewById(R.id.sport_heat_tv);

						walk_num_tv.setText(step + "");
						run_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(distance / 1000f, 2)));
						Log.d("wxf", "rideDistance=" + data.getRideDistance() + ",totalHeat=" + totalHeat);
						ride_num_tv.setText(TargetUtils.splitDot(LocalUtils.round(rideDistance / 1000f, 2)));
						sport_heat_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat, 1)));
					}
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
		}

	};

	/**
	 * Supplied by the host through setMenuIconLsn; a menu tap does nothing until it is set.
	 */
	View.OnClickListener mMenuClickLsn;

	public void setMenuIconLsn(View.OnClickListener lsn) {
		mMenuClickLsn = lsn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_icon:
			if (mMenuClickLsn != null) {
				mMenuClickLsn.onClick(v);
			}
			break;
		case R.id.share_icon:
			// Logs a share event, then opens the share screen with the shown page's date as the
			// "date" extra.
			TCAgent.onEvent(getActivity(), "home_page", "sc_share");
			intent = new Intent(getActivity(), ScoreShareActivity.class);
			intent.putExtra("date", itemDate);
			startActivity(intent);
			break;
		}
	}

}
