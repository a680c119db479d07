/*
 * Shows heat values per day, week or month as a bar chart, with a walk, run and ride breakdown for
 * one entry. loadDayData reads all three lists from DBManager on a worker thread, reverses each,
 * and posts DAY_INFO to handler, which runs on the main thread. handler clears and redraws the
 * chart from the list named by the message, writes the sum of its totals to total_cal_tv, and
 * shows the last entry through updateView. Tab clicks set currentTab and post the matching
 * message. Bar clicks use currentTab to choose the list and show the tapped entry, so currentTab
 * must stay in step with what the chart holds.
 */
package com.solnonix.qzsport.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.entity.DayHeatInfo;
import com.solnonix.android.sdk.entity.MonthHeatInfo;
import com.solnonix.android.sdk.entity.WeekHeatInfo;
import com.solnonix.qzsport.R;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;
import com.solnonix.qzsport.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.communication.IOnBarClickedListener;
import org.eazegraph.lib.models.BarModel;

public class HeatStatisticsActivity extends BaseActivity implements View.OnClickListener {
	private TextView total_cal_tv, date_tv, walk_tv, run_tv, ride_tv, day_tv, week_tv, month_tv;
	private ImageView left_line_iv, right_line_iv;
	private BarChart mBarChart;
	/**
	 * 0 is day, 1 is week and 2 is month. onBarClicked picks dayList, weekList or monthList by
	 * this value.
	 */
	private int currentTab = 0;
	/**
	 * Message codes for handler, one per period; each redraws the chart from the matching list.
	 */
	public final int DAY_INFO = 0x2210;
	public final int WEEK_INFO = 0x2211;
	public final int MONTH_INFO = 0x2212;
	/**
	 * Filled by the worker thread in loadDayData and stored in reversed order. Each stays null if
	 * its query returns null, and handler skips a null list.
	 */
	private List<DayHeatInfo> dayList;
	private List<WeekHeatInfo> weekList;
	private List<MonthHeatInfo> monthList;

	private ProgressDialog progress;
	private DBManager dbManager;

	private int walkColor, runColor, rideColor;
	/**
	 * Running sum over the list being drawn, reset at the start of each handler case. updateView
	 * declares its own local of the same name and does not touch this field.
	 */
	private double totalHeat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heat_statistics);
		dbManager = DBManager.getInstance(this);
		initRes();
	}

	private void initRes() {
		walkColor = getResources().getColor(R.color.walk_color);
		runColor = getResources().getColor(R.color.run_color);
		rideColor = getResources().getColor(R.color.ride_color);
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.heat_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		// handler dismisses this dialog on every message it receives.
		progress = DialogUtil.createWaitDialog(this, "加载中");

		walk_tv = (TextView)findViewById(R.id.walk_tv);
		run_tv = (TextView)findViewById(R.id.run_tv);
		ride_tv = (TextView)findViewById(R.id.ride_tv);
		date_tv = (TextView)findViewById(R.id.date_tv);
		total_cal_tv = (TextView)findViewById(R.id.total_cal_tv);

		day_tv = (TextView)findViewById(R.id.day_tv);
		day_tv.setOnClickListener(this);
		// The day tab starts selected to match currentTab 0 and the DAY_INFO message that
		// loadDayData posts.
		day_tv.setSelected(true);
		week_tv = (TextView)findViewById(R.id.week_tv);
		week_tv.setOnClickListener(this);
		month_tv = (TextView)findViewById(R.id.month_tv);
		month_tv.setOnClickListener(this);
		left_line_iv = (ImageView)findViewById(R.id.left_line_iv);
		right_line_iv = (ImageView)findViewById(R.id.right_line_iv);
		// Shows zero values until the loader's message arrives.
		emptyData();
		mBarChart = (BarChart) findViewById(R.id.barchart);
		mBarChart.setShowValues(false);
		// Bars are added in list order, so bar position i corresponds to element i of the list for
		// the current tab.
		mBarChart.setOnBarClickedListener(new IOnBarClickedListener() {
			@Override
			public void onBarClicked(int _Position) {
				switch (currentTab) {
				case 0:
					Log.e("wxf", "dayList="+dayList.size());
					if(_Position <= dayList.size()){
						DayHeatInfo dayInfo = dayList.get(_Position);
						updateView(dayInfo);
					}
					break;
				case 1:
					if(_Position <= weekList.size()){
						Log.e("wxf", "weekList="+weekList.size());
						WeekHeatInfo weekInfo = weekList.get(_Position);
						updateView(weekInfo);
					}
					break;
				case 2:
					if(_Position <= monthList.size()){
						Log.e("wxf", "monthList="+monthList.size());
						MonthHeatInfo monthInfo = monthList.get(_Position);
						updateView(monthInfo);
					}
					break;
				}
			}
		});
		loadDayData();
	}

	private void loadDayData(){
		showLoadingView("数据加载中...");
		// The three queries run off the main thread, and the lists are only displayed once handler
		// receives DAY_INFO. Example: if the query returns [A, B, C], the reversal gives [C, B,
		// A]; the bars are drawn C, B, A and the detail area shows A.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dayList = dbManager.getAllDaysHeatList();
				monthList = dbManager.getAllMonthsHeatList();
				weekList = dbManager.getAllWeeksHeatList();
				if(dayList != null && dayList.size() > 0){
					Collections.reverse(dayList);
				}
				if(monthList != null && monthList.size() > 0){
					Collections.reverse(monthList);
				}
				if(weekList != null && weekList.size() > 0){
					Collections.reverse(weekList);
				}
				// handler was created with the activity on the main thread, so the chart update
				// runs there.
				handler.sendEmptyMessage(DAY_INFO);
			}
		}).start();
	}

	private void emptyData(){
		total_cal_tv.setText("0");
		walk_tv.setText(String.format(getResources().getString(R.string.heat_unit), 0));
		ride_tv.setText(String.format(getResources().getString(R.string.heat_unit), 0));
		run_tv.setText(String.format(getResources().getString(R.string.heat_unit), 0));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.day_tv:
			currentTab = 0;
			// The day tab hides the left line and shows the right one, and the month tab does the
			// reverse. The week tab leaves both lines as they were.
			left_line_iv.setVisibility(View.GONE);
			right_line_iv.setVisibility(View.VISIBLE);
			day_tv.setSelected(true);
			week_tv.setSelected(false);
			month_tv.setSelected(false);
			handler.sendEmptyMessage(DAY_INFO);
			break;
		case R.id.week_tv:
			currentTab = 1;
			day_tv.setSelected(false);
			week_tv.setSelected(true);
			month_tv.setSelected(false);
			handler.sendEmptyMessage(WEEK_INFO);
			break;
		case R.id.month_tv:
			currentTab = 2;
			left_line_iv.setVisibility(View.VISIBLE);
			right_line_iv.setVisibility(View.GONE);
			day_tv.setSelected(false);
			week_tv.setSelected(false);
			month_tv.setSelected(true);
			handler.sendEmptyMessage(MONTH_INFO);
			break;
		// The title bar's left arrow was given this listener in initRes.
		case R.id.title_bar_iv_left:
			finish();
			break;
		}
	}

	/**
	 * Accepts any of the three info types; any other object leaves all values at zero and the date
	 * empty. The date text is overwritten by the DateUtil call: month and day for day and week
	 * entries, month only for month entries. Each value is rounded to one decimal place before
	 * TargetUtils.splitDot formats it.
	 */
	private void updateView(Object info){
		double totalHeat=0, walkHeat=0, runHeat=0, rideHeat=0;
		String time = "";
		if(info instanceof DayHeatInfo){
			DayHeatInfo heatInfo = (DayHeatInfo)info;
			time = heatInfo.getStringDate();
			totalHeat = heatInfo.totalHeat;
			walkHeat = heatInfo.walkHeat;
			runHeat = heatInfo.runHeat;
			rideHeat = heatInfo.rideHeat;
			time = DateUtil.formatMMdd(heatInfo.date);
		}else if(info instanceof WeekHeatInfo){
			WeekHeatInfo weekInfo = (WeekHeatInfo)info;
			time = weekInfo.getStringDate();
			totalHeat = weekInfo.totalHeat;
			walkHeat = weekInfo.walkHeat;
			runHeat = weekInfo.runHeat;
			rideHeat = weekInfo.rideHeat;
			time = DateUtil.formatMMdd(weekInfo.date);
		}else if(info instanceof MonthHeatInfo){
			MonthHeatInfo monthInfo = (MonthHeatInfo)info;
			time = monthInfo.getStringDate();
			totalHeat = monthInfo.totalHeat;
			walkHeat = monthInfo.walkHeat;
			runHeat = monthInfo.runHeat;
			rideHeat = monthInfo.rideHeat;
			time = DateUtil.formatMM(monthInfo.date);
		}
		date_tv.setText(time);
		walk_tv.setText(String.format(getString(R.string.heat_unit), TargetUtils.splitDot(LocalUtils.round(walkHeat , 1))));
		run_tv.setText(String.format(getString(R.string.heat_unit), TargetUtils.splitDot(LocalUtils.round(runHeat, 1))));
		ride_tv.setText(String.format(getString(R.string.heat_unit), TargetUtils.splitDot(LocalUtils.round(rideHeat , 1))));
		// This shows the single entry's total; handler then overwrites it with the sum over the
		// whole list.
		total_cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat, 1)));
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			switch (msg.what) {
			case DAY_INFO:
				// Only the day case hides the loading view, matching the showLoadingView call in
				// loadDayData.
				hideLoadingView();
				if(dayList != null){
					totalHeat = 0;
					mBarChart.clearAnimation();
					// Clearing first stops bars from the previous tab piling onto the new ones.
					mBarChart.clearChart();
					for (DayHeatInfo dayInfo : dayList) {
						totalHeat = totalHeat + dayInfo.totalHeat;
						// Every bar uses walkColor, whichever period is shown.
						mBarChart.addBar(new BarModel((float) dayInfo.totalHeat, walkColor));
					}
					// show the last entry of the list
					if(dayList.size() > 0){
						DayHeatInfo dayInfo = dayList.get(dayList.size()-1);
						updateView(dayInfo);
						/**对数据排序**/
						List<DayHeatInfo> daySortList = new ArrayList<DayHeatInfo>();
						// The sort works on a local copy, so dayList and the bar order that bar
						// clicks depend on are left as loaded.
						daySortList.addAll(dayList);
						Collections.sort(daySortList);
					}
					// Replaces the selected entry's total set by updateView. Example: day totals
					// 100.0 and 250.5 give two bars, the breakdown of the 250.5 entry, and 350.5
					// before splitDot formatting.
					total_cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat, 1)));
					mBarChart.startAnimation();
				}
				break;
			case WEEK_INFO:
				// Same steps as the day case, applied to weekList.
				if(weekList != null){
					totalHeat = 0;
					mBarChart.clearAnimation();
					mBarChart.clearChart();
					for (WeekHeatInfo weekInfo : weekList) {
						totalHeat = totalHeat + weekInfo.totalHeat;
						mBarChart.addBar(new BarModel((float) weekInfo.totalHeat, walkColor));
					}
					if(weekList.size() > 0){
						WeekHeatInfo weekInfo = weekList.get(weekList.size()-1);
						updateView(weekInfo);
						/**对数据排序**/
						List<WeekHeatInfo> weekSortList = new ArrayList<WeekHeatInfo>();
						weekSortList.addAll(weekList);
						Collections.sort(weekSortList);
					}
					total_cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat, 1)));
					mBarChart.startAnimation();
				}
				break;
			case MONTH_INFO:
				// Same steps as the day case, applied to monthList.
				if(monthList != null){
					totalHeat = 0;
					mBarChart.clearAnimation();
					mBarChart.clearChart();
					for (MonthHeatInfo monthInfo : monthList) {
						totalHeat = totalHeat + monthInfo.totalHeat;
						mBarChart.addBar(new BarModel((float) monthInfo.totalHeat, walkColor));
					}
					if(monthList.size() > 0){
						MonthHeatInfo monthInfo = monthList.get(monthList.size()-1);
						updateView(monthInfo);
						/**对数据排序**/
						List<MonthHeatInfo> monthSortList = new ArrayList<MonthHeatInfo>();
						monthSortList.addAll(monthList);
						Collections.sort(monthSortList);
					}
					total_cal_tv.setText(TargetUtils.splitDot(LocalUtils.round(totalHeat, 1)));
					mBarChart.startAnimation();
				}
				break;
			}
		}     		
	};
}
