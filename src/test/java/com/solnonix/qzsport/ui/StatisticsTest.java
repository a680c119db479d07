/*
 * Checks the calorie and distance statistics screens over a seeded older day and today, waiting
 * with await, which keeps running the main looper until the expected text appears. The fixed
 * w360dp-h1000dp qualifiers give the charts a known size, so taps can be placed at computed
 * coordinates. The database is destroyed after each test.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static com.solnonix.qzsport.ui.SportScreens.*;

import android.app.Activity;
import android.view.View;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.qzsport.R;

import org.eazegraph.lib.charts.BarChart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calorie and distance statistics screens over an older day and today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class StatisticsTest {
	long today = DateUtil.getDayStartTimer(System.currentTimeMillis());

	/**
	 * Old day: 300 steps with 30 heat and a 5000 m run with no heat; today: 100 steps with 10
	 * heat, a 2000 m run with 50 heat and a 20000 m ride.
	 */
	void seed(long old) {
		steps(old, 0, 300, 30);
		session(old + 1000, 1, 5000, 0);
		steps(today, 0, 100, 10);
		session(today + 1000, 1, 2000, 50);
		session(today + 2000, 2, 20000, 0);
	}

	@After
	public void tearDown() {
		DBManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void calorieBarsByDayAndMonthAndTappedDetail() throws Exception {
		long old = today - 60 * DAY;
		seed(old);
		Activity a = Robolectric.buildActivity(HeatStatisticsActivity.class).setup().get();
		// Total heat is 30 + 10 + 50 = 90; today's walking heat is 10.
		await(a, R.id.total_cal_tv, "90");
		assertEquals("10", text(a, R.id.walk_tv).replaceAll("[^0-9.]", ""));
		BarChart chart = (BarChart) a.findViewById(R.id.barchart);
		// One bar per day from 60 days back through today, 61 in all.
		assertEquals(61, chart.getData().size());
		android.graphics.RectF bar = chart.getData().get(0).getBarBounds();
		View overlay = chart.getChildAt(1);
		// Tapping the overlay just above the first bar's bottom selects the old day and its 30
		// walking heat.
		tap(overlay, bar.centerX(), bar.bottom - 1);
		assertEquals(com.solnonix.qzsport.utils.DateUtil.formatMMdd(old), text(a, R.id.date_tv));
		assertEquals("30", text(a, R.id.walk_tv).replaceAll("[^0-9.]", ""));

		click(a, R.id.month_tv);
		assertEquals("90", text(a, R.id.total_cal_tv));
		// The month view keeps the 90 total, with today's 50 run heat.
		assertEquals("50", text(a, R.id.run_tv).replaceAll("[^0-9.]", ""));
	}

	@Test
	public void distanceByDayMonthAndSportWithTappedPoint() throws Exception {
		seed(today - 40 * DAY);
		Activity a = Robolectric.buildActivity(DistanceStatisticsActivity.class).setup().get();
		await(a, R.id.total_step_tv, "100");
		// the RayMenu keeps showing the newest entry, as the tabs do
		ray(a, R.drawable.ic_analysis_run);
		// With run selected, today shows 2 km and the best, the old day's run, 5 km.
		assertEquals("2", text(a, R.id.total_step_tv));
		assertEquals("5", text(a, R.id.top_step_tv));

		click(a, R.id.month_tv);
		assertEquals("2", text(a, R.id.total_step_tv));
		// the month chart plots the run figures: the oldest month's point is where its run distance is
		View chart = a.findViewById(R.id.distance_month_chart);
		int n = DBManager.getInstance(a).getAllMonthsDistanceList().size();
		float d = a.getResources().getDisplayMetrics().density;
		float bottom = chart.getHeight() - 40 * d, top = 60 * d;
		// 5000 / n is integer division; with n = 2 months, max is 7500, so the 5000 m point sits
		// two thirds of the way from bottom to top.
		double max = 5000 + 5000 / n;
		// The tap at 40 dp picks the oldest month's point and shows its 5 km.
		tap(chart, 40 * d, (float) (bottom - 5000 / max * (bottom - top)));
		assertEquals("5", text(a, R.id.total_step_tv));
		click(a, R.id.week_tv);
		// The week view shows today's 2000 m run plus its 20000 m ride as 22 km.
		assertEquals(a.getString(R.string.date_distance, "22"), text(a, R.id.date_distance_tv));
	}
}
