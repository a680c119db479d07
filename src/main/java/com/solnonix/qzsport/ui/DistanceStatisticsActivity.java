/*
 * Shows walking, running or riding totals per day, week and month, with one line chart per period
 * and a summary of one selected entry. initRes builds the views and starts a background thread
 * that loads the three lists from DBManager and ranks them; its message leads to handleMessage,
 * which draws the charts and wires chart taps. Two fields steer every refresh: type picks the
 * metric and currentSelectType picks the period. sortData must run whenever type changes, because
 * the three update methods read the top entries it sets.
 */
package com.solnonix.qzsport.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.entity.DayDistanceInfo;
import com.solnonix.android.sdk.entity.MonthDistanceInfo;
import com.solnonix.android.sdk.entity.WeekDistanceInfo;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.lsn.OnDistanceClickListener;
import com.solnonix.qzsport.ui.views.DistanceLineChart;
import com.solnonix.qzsport.ui.views.RayMenu;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.TargetUtils;
import com.solnonix.qzsport.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 距离统计
 */
public class DistanceStatisticsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Metric selector used by the comparators in sortData and passed to every chart: 0 steps, 1
	 * runDistance, and in the comparators any other value means rideDistance; the update methods
	 * fill labels only for 0, 1 and 2.
	 */
	private int type = 0;
	private ImageView left_line_iv;
	private ImageView right_line_iv;
	private TextView day_tv;
	private TextView week_tv;
	private TextView month_tv;
	private TextView date_tv;
	private TextView date_distance_tv;
	private TextView date_time_tv;
	private TextView total_step_tv;
	private TextView unit_tv;
	private TextView top_step_tv;
	private TextView top_unit_tv;
	/**
	 * Period whose chart is visible, using the same numbers as the ViewAnimator child index: 0
	 * day, 1 week, 2 month; the ray menu callback reads it to pick which summary to refresh.
	 */
	private int currentSelectType = 0;
	private ViewAnimator mDistanceChart;
	private DistanceLineChart mDistanceDayLineChart;
	private DistanceLineChart mDistanceWeekLineChart;
	private DistanceLineChart mDistanceMonthLineChart;
	/**
	 * Filled on the loader thread by readDistanceData; chart tap positions index straight into
	 * these lists, and their last element is the entry shown by default.
	 */
	private List<DayDistanceInfo> mDayDistanceInfos;
	private List<WeekDistanceInfo> mWeekDistanceInfos;
	private List<MonthDistanceInfo> mMonthDistanceInfos;
	/**
	 * Sent once by the loader thread after the lists are filled and ranked.
	 */
	private static final int MSG_REFRESH_DAY_DATA = 0x1001;
	private RayMenu ray_menu;
	/**
	 * Icons of the two activity kinds not currently chosen, in the order the ray menu shows them.
	 */
	private List<Integer> list;
	/**
	 * Icon of the chosen activity kind, shown as the menu hint; starts as walk to match the
	 * initial type of 0.
	 */
	private int selectMenu;
	/**
	 * Highest entry per period for the current type, set by sortData; stays null until a non-empty
	 * list has been ranked.
	 */
	private DayDistanceInfo dayTop;
	private WeekDistanceInfo weekTop;
	private MonthDistanceInfo monthTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distance_statistics);
		initRes();
	}

	/**
	 * 初始化控件
	 */
	private void initRes() {
		top_unit_tv = (TextView) findViewById(R.id.top_unit_tv);
		unit_tv = (TextView) findViewById(R.id.unit_tv);
		ray_menu = (RayMenu) findViewById(R.id.ray_menu);
		list = new ArrayList<Integer>();
		list.add(R.drawable.ic_analysis_ride);
		list.add(R.drawable.ic_analysis_run);
		selectMenu = R.drawable.ic_analysis_walk;
		ray_menu.setHintView(selectMenu);

		for (int i = 0, itemCount = list.size(); i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(list.get(i));
			item.setTag(list.get(i));
			final int position = i;
			ray_menu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int resId = (Integer) v.getTag();
					// Swaps the tapped icon with the chosen one: with list [ride, run] and walk
					// chosen, tapping run (position 1) leaves list [walk, ride] and run chosen.
					list.remove(position);
					list.add(0, selectMenu);
					selectMenu = resId;
					ray_menu.setList(list);
					// The tapped icon decides the metric and title; an icon outside the three
					// cases leaves type and title unchanged.
					switch (resId) {
					case R.drawable.ic_analysis_walk:// 步数
						type = 0;
						getTitleBar().setTitle(
								getResources().getString(
										R.string.walk_distance_title));
						break;
					case R.drawable.ic_analysis_run:// 跑步
						type = 1;
						getTitleBar().setTitle(
								getResources().getString(
										R.string.run_distance_title));
						break;
					case R.drawable.ic_analysis_ride:// 骑行
						type = 2;
						getTitleBar().setTitle(
								getResources().getString(
										R.string.ride_distance_title));
						break;
					default:
						break;
					}
					// Must follow the type change, since the comparators read type; otherwise the
					// top values would still rank by the old metric.
					sortData();
					// Only the visible period is refreshed here; its update method also redraws
					// that chart with the new type, while the other charts are redrawn when their
					// tab is chosen.
					switch (currentSelectType) {
					case 0:
						if (mDayDistanceInfos != null
								&& mDayDistanceInfos.size() > 0) {
							updateDaySteps(mDayDistanceInfos.get(mDayDistanceInfos.size() - 1));
						}
						break;
					case 1:
						if (mWeekDistanceInfos != null
								&& mWeekDistanceInfos.size() > 0) {
							updateWeekSteps(mWeekDistanceInfos.get(mWeekDistanceInfos.size() - 1));
						}
						break;
					case 2:
						if (mMonthDistanceInfos != null
								&& mMonthDistanceInfos.size() > 0) {
							updateMonthSteps(mMonthDistanceInfos.get(mMonthDistanceInfos.size() - 1));
						}
						break;
					}
				}
			});
		}
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.walk_distance_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.gray_arrow_left, this);
		date_distance_tv = (TextView) findViewById(R.id.date_distance_tv);
		date_time_tv = (TextView) findViewById(R.id.date_time_tv);
		date_distance_tv.setText(String.format(getResources().getString(
				R.string.date_distance), "0"));
		date_time_tv.setText(String.format(
				getResources().getString(R.string.date_time), "0"));
		total_step_tv = (TextView) findViewById(R.id.total_step_tv);
		top_step_tv = (TextView) findViewById(R.id.top_step_tv);
		left_line_iv = (ImageView) findViewById(R.id.left_line_iv);
		right_line_iv = (ImageView) findViewById(R.id.right_line_iv);
		day_tv = (TextView) findViewById(R.id.day_tv);
		day_tv.setOnClickListener(this);
		week_tv = (TextView) findViewById(R.id.week_tv);
		week_tv.setOnClickListener(this);
		month_tv = (TextView) findViewById(R.id.month_tv);
		month_tv.setOnClickListener(this);
		date_tv = (TextView) findViewById(R.id.date_tv);
		// Shows today's date until the first entry's date replaces it.
		date_tv.setText(DateUtil.formatMMdd(System.currentTimeMillis()));
		day_tv.setSelected(true);
		date_time_tv.setText(String.format(
				getResources().getString(R.string.date_time), 0));
		date_distance_tv.setText(String.format(getResources().getString(
				R.string.date_distance), 0));
		mDistanceDayLineChart = (DistanceLineChart) findViewById(R.id.distance_day_chart);
		mDistanceWeekLineChart = (DistanceLineChart) findViewById(R.id.distance_week_chart);
		mDistanceMonthLineChart = (DistanceLineChart) findViewById(R.id.distance_month_chart);
		mDistanceChart = (ViewAnimator) findViewById(R.id.distance_chart);
		showLoadingView("数据加载中...");
		// Database reads run off the UI thread; the loading view stays up until handleMessage
		// hides it.
		new Thread() {
			@Override
			public void run() {
				readDistanceData();
				// Sent only after readDistanceData returns, so handleMessage sees the lists
				// already filled and ranked.
				Message.obtain(mHandler, MSG_REFRESH_DAY_DATA).sendToTarget();
				super.run();
			}
		}.start();
		ray_menu = (RayMenu) findViewById(R.id.ray_menu);

	}

	/*
	 * (non-Javadoc)
	 * @see com.solnonix.qzsport.ui.BaseActivity#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_DAY_DATA:
			hideLoadingView();
			// All three charts are drawn here, so switching tabs shows data before any summary
			// update.
			mDistanceDayLineChart.updateDayChart(type, mDayDistanceInfos); // 更新图表数据
			mDistanceWeekLineChart.updateWeekChart(type, mWeekDistanceInfos);
			mDistanceMonthLineChart.updateMonthChart(type, mMonthDistanceInfos);
			// An empty or null day list leaves the summary at its zero placeholders.
			if (mDayDistanceInfos != null && mDayDistanceInfos.size() > 0) {
				updateDaySteps(mDayDistanceInfos.get(mDayDistanceInfos.size() - 1));
			}
			// The tap position is used as an index into the same list given to the chart, so chart
			// points must stay in list order.
			mDistanceDayLineChart.setOnDistanceClickListener(new OnDistanceClickListener() {
						@Override
						public void OnClick(double value, int position) {
							Log.i("wxf", "value = "+value+",position = "+position);
							DayDistanceInfo dayInfo = mDayDistanceInfos.get(position);
							updateDaySteps(dayInfo);
						}
					});
			mDistanceWeekLineChart.setOnDistanceClickListener(new OnDistanceClickListener() {
						@Override
						public void OnClick(double value, int position) {
							updateWeekSteps(mWeekDistanceInfos.get(position));
						}
					});
			mDistanceMonthLineChart.setOnDistanceClickListener(new OnDistanceClickListener() {
						@Override
						public void OnClick(double value, int position) {
							updateMonthSteps(mMonthDistanceInfos.get(position));
						}
					});
			break;
		}
		// Lets BaseActivity handle the message after the local case.
		super.handleMessage(msg);
	}
	
	/**
	 * 读取数据
	 */
	private void readDistanceData(){
		mDayDistanceInfos = DBManager.getInstance(this).getAllDaysDistanceList();
		mMonthDistanceInfos = DBManager.getInstance(this).getAllMonthsDistanceList();
		mWeekDistanceInfos = DBManager.getInstance(this).getAllWeeksDistanceList();
		// Reversal makes the first entry DBManager returned the last element, which is the one
		// every caller shows by default.
		Collections.reverse(mDayDistanceInfos);
		Collections.reverse(mMonthDistanceInfos);
		Collections.reverse(mWeekDistanceInfos);
        // Ranks with the current type so the top entries exist before the message is sent.
        sortData();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day_tv:
			left_line_iv.setVisibility(View.GONE);
			right_line_iv.setVisibility(View.VISIBLE);
			day_tv.setSelected(true);
			week_tv.setSelected(false);
			month_tv.setSelected(false);
			// Child indexes must follow the chart order in the layout, and currentSelectType
			// reuses the same numbers.
			mDistanceChart.setDisplayedChild(0);
			currentSelectType = 0;
			if (mDayDistanceInfos != null && mDayDistanceInfos.size() > 0) {
				updateDaySteps(mDayDistanceInfos.get(mDayDistanceInfos.size() - 1));
			}
			break;

		case R.id.week_tv:
			currentSelectType = 1;
			day_tv.setSelected(false);
			week_tv.setSelected(true);
			month_tv.setSelected(false);
			mDistanceChart.setDisplayedChild(1);
			if (mWeekDistanceInfos != null && mWeekDistanceInfos.size() > 0) {
				updateWeekSteps(mWeekDistanceInfos.get(mWeekDistanceInfos
						.size() - 1));
			}
			break;

		case R.id.month_tv:
			currentSelectType = 2;
			left_line_iv.setVisibility(View.VISIBLE);
			right_line_iv.setVisibility(View.GONE);
			day_tv.setSelected(false);
			week_tv.setSelected(false);
			month_tv.setSelected(true);
			mDistanceChart.setDisplayedChild(2);
			if (mMonthDistanceInfos != null && mMonthDistanceInfos.size() > 0) {
				updateMonthSteps(mMonthDistanceInfos
						.get(mMonthDistanceInfos.size() - 1));
			}

			break;
		// The title bar's left icon was given this listener in initRes, so its tap closes the
		// screen here.
		case R.id.title_bar_iv_left: // 返回
			finish();
			break;
		}

	}

	/**
	 * 天
	 * 
	 * @param info
	 */
	private void updateDaySteps(DayDistanceInfo info) {
		// Redrawing with the current type makes a metric change from the ray menu visible on this
		// chart.
		mDistanceDayLineChart.updateDayChart(type, mDayDistanceInfos); // 更新图表数据
		// Callers pass only an entry from a non-empty list, which sortData has already ranked, so
		// dayTop is set; type 0 shows raw step counts, types 1 and 2 show distances.
		if (type == 0) {
			unit_tv.setText(getResources().getString(
					R.string.total_step));
			top_unit_tv.setText(getResources().getString(
					R.string.top_step));
			total_step_tv.setText(info.steps + "");
			top_step_tv.setText(dayTop.steps + "");
		} else if (type == 1) {// 跑步
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			// Dividing by 1000.0 keeps the fraction, so a stored 12345 becomes 12.345 before
			// LocalUtils.round with precision 2 and splitDot.
			total_step_tv
					.setText(TargetUtils.splitDot(LocalUtils.round(
							info.runDistance / 1000.0, 2)));
			top_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					dayTop.runDistance / 1000.0, 2))
					+ "");
		} else if (type == 2) {// 骑行
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			total_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					info.rideDistance / 1000.0, 2)));
			top_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					dayTop.rideDistance / 1000.0, 2))
					+ "");
		}
		LogUtil.d("wxf", "steps=" + info.steps + ",infoTime=" + info.sportTime);
		// The time and total distance lines use the entry's own fields regardless of type.
		date_time_tv.setText(String.format(
				getResources().getString(R.string.date_time),
				DateUtil.longToDate(info.sportTime)));
		// Total distance uses 1 decimal: 12345 becomes 12.3.
		date_distance_tv.setText(String.format(getResources().getString(
				R.string.date_distance), TargetUtils.splitDot(LocalUtils.round(
				info.totalDistance / 1000.0, 1))));
		date_tv.setText(info.getStringDate());
	}
	
	/**
	 * 按距离或步数对 日 月 周排序
	 */
	private void sortData() {
		// Sorting works on copies so the lists bound to the charts keep their display order.
		List<DayDistanceInfo> daysSort = new ArrayList<DayDistanceInfo>();
		List<WeekDistanceInfo> weekSort = new ArrayList<WeekDistanceInfo>();
		List<MonthDistanceInfo> monthSort = new ArrayList<MonthDistanceInfo>();
		daysSort.clear();
		weekSort.clear();
		monthSort.clear();
		if (mDayDistanceInfos != null && mDayDistanceInfos.size() > 0) {
			daysSort.addAll(mDayDistanceInfos);
			// Ascending order by the metric chosen by type; equal values compare as 0.
			Collections.sort(daysSort, new Comparator<DayDistanceInfo>() {
				@Override
				public int compare(DayDistanceInfo b1, DayDistanceInfo b2) {
					if (type == 0) {
						if (b1.steps > b2.steps) {
							return 1;
						} else if (b1.steps == b2.steps) {
							return 0;
						} else {
							return -1;
						}
					} else if (type == 1) {
						if (b1.runDistance > b2.runDistance) {
							return 1;
						} else if (b1.runDistance == b2.runDistance) {
							return 0;
						} else {
							return -1;
						}
					} else {
						if (b1.rideDistance > b2.rideDistance) {
							return 1;
						} else if (b1.rideDistance == b2.rideDistance) {
							return 0;
						} else {
							return -1;
						}
					}
				}
			});
			// The largest value sorts last; Collections.sort is stable, so among equal maxima the
			// one later in the list wins. Steps 300, 800, 500 sort to 300, 500, 800, giving 800.
			dayTop = daysSort.get(daysSort.size() - 1);
		}
		// Month and week ranking repeat the day logic on their own lists; an empty list leaves the
		// previous top untouched.
		if (mMonthDistanceInfos != null && mMonthDistanceInfos.size() > 0) {
			monthSort.addAll(mMonthDistanceInfos);
			Collections.sort(monthSort, new Comparator<MonthDistanceInfo>() {
				@Override
				public int compare(MonthDistanceInfo b1, MonthDistanceInfo b2) {
					if (type == 0) {
						if (b1.steps > b2.steps) {
							return 1;
						} else if (b1.steps == b2.steps) {
							return 0;
						} else {
							return -1;
						}
					} else if (type == 1) {
						if (b1.runDistance > b2.runDistance) {
							return 1;
						} else if (b1.runDistance == b2.runDistance) {
							return 0;
						} else {
							return -1;
						}
					} else {
						if (b1.rideDistance > b2.rideDistance) {
							return 1;
						} else if (b1.rideDistance == b2.rideDistance) {
							return 0;
						} else {
							return -1;
						}
					}
				}
			});
			monthTop = monthSort.get(monthSort.size() - 1);
		}
		if (mWeekDistanceInfos != null && mWeekDistanceInfos.size() > 0) {
			weekSort.addAll(mWeekDistanceInfos);
			Collections.sort(weekSort, new Comparator<WeekDistanceInfo>() {
				@Override
				public int compare(WeekDistanceInfo b1, WeekDistanceInfo b2) {
					if (type == 0) {
						if (b1.steps > b2.steps) {
							return 1;
						} else if (b1.steps == b2.steps) {
							return 0;
						} else {
							return -1;
						}
					} else if (type == 1) {
						if (b1.runDistance > b2.runDistance) {
							return 1;
						} else if (b1.runDistance == b2.runDistance) {
							return 0;
						} else {
							return -1;
						}
					} else {
						if (b1.rideDistance > b2.rideDistance) {
							return 1;
						} else if (b1.rideDistance == b2.rideDistance) {
							return 0;
						} else {
							return -1;
						}
					}
				}
			});
			weekTop = weekSort.get(weekSort.size() - 1);
		}
	}

	/**
	 * 周
	 * 
	 * @param info
	 */
	private void updateWeekSteps(WeekDistanceInfo info) {
		// Same flow as updateDaySteps, with weekTop as the highest week for the current type.
		mDistanceWeekLineChart.updateWeekChart(type, mWeekDistanceInfos);
		// Type 0 shows step counts; types 1 and 2 divide the distance by 1000.0 and format it with
		// two-place precision.
		if (type == 0) {
			unit_tv.setText(getResources().getString(
					R.string.total_step));
			top_unit_tv.setText(getResources().getString(
					R.string.top_step));
			total_step_tv.setText(info.steps + "");
			top_step_tv.setText(weekTop.steps + "");
		} else if (type == 1) {
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			total_step_tv
					.setText(TargetUtils.splitDot(LocalUtils.round(
							info.runDistance / 1000.0, 2)));
			top_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					weekTop.runDistance / 1000.0, 2))
					+ "");
		} else if (type == 2) {
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			total_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					info.rideDistance / 1000.0, 2)));
			top_step_tv.setText(TargetUtils.splitDot(LocalUtils.round(
					weekTop.rideDistance / 1000.0, 2))
					+ "");
		}
		date_time_tv.setText(String.format(
				getResources().getString(R.string.date_time),
				DateUtil.longToDate(info.sportTime)));
		date_distance_tv.setText(String.format(getResources().getString(
				R.string.date_distance), TargetUtils.splitDot(LocalUtils.round(
				info.totalDistance / 1000.0, 1))));
		date_tv.setText(info.getStringDate());
	}

	/**
	 * 月
	 * 
	 * @param info
	 */
	private void updateMonthSteps(MonthDistanceInfo info) {
		// Same flow as updateDaySteps, with monthTop as the highest month for the current type.
		mDistanceMonthLineChart.updateMonthChart(type, mMonthDistanceInfos);
		// Type 0 shows step counts; types 1 and 2 divide the distance by 1000.0 and format it with
		// two-place precision.
		if (type == 0) {
			unit_tv.setText(getResources().getString(
					R.string.total_step));
			top_unit_tv.setText(getResources().getString(
					R.string.top_step));
			total_step_tv.setText(info.steps + "");
			top_step_tv.setText(monthTop.steps + "");
		} else if (type == 1) {// 跑步
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			total_step_tv
					.setText(TargetUtils.splitDot(LocalUtils.round(
							info.runDistance / 1000.0, 2)));
			top_step_tv
					.setText((TargetUtils.splitDot(LocalUtils.round(
							monthTop.runDistance / 1000.0, 2)))
							+ "");
		} else if (type == 2) {// 骑行
			unit_tv.setText(getResources().getString(
					R.string.statistics_distance));
			top_unit_tv.setText(getResources().getString(
					R.string.statistics_top_distance));
			total_step_tv.setText((TargetUtils.splitDot(LocalUtils.round(
					info.rideDistance / 1000.0, 2))));
			top_step_tv.setText((TargetUtils.splitDot(LocalUtils.round(
					monthTop.rideDistance / 1000.0, 2)))
					+ "");
		}
		date_time_tv.setText(String.format(
				getResources().getString(R.string.date_time),
				DateUtil.longToDate(info.sportTime)));
		date_distance_tv.setText(String.format(getResources().getString(
				R.string.date_distance), TargetUtils.splitDot(LocalUtils.round(
				info.totalDistance / 1000.0, 1))));
		date_tv.setText(info.getStringDate());
	}

}
