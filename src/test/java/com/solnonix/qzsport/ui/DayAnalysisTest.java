/*
 * Seeds today's steps and a 15-minute run toward a 1800 s target through the SportScreens helpers,
 * then checks two screens. On the heat analysis screen it checks the calorie pie, its detail and
 * the run list that opens the map. On the run's result map screen it checks progress, figures,
 * time and track markers.
 */
package com.solnonix.qzsport.ui;

import static com.solnonix.qzsport.ui.SportScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.qzsport.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's calorie pie, the run list and a run's result map: a 15 minute run toward a 30 minute target. */
@RunWith(RobolectricTestRunner.class)
public class DayAnalysisTest {
	/**
	 * The seeded run, kept so the tests can match its id.
	 */
	SportInfo run;

	@Before
	public void seed() {
		long today = DateUtil.getDayStartTimer(System.currentTimeMillis());
		// Today's step record carries no walking calories, so the heat screen below opens on
		// running.
		steps(today, 0, 100, 0);
		run = new SportInfo();
		// Id and start date share one value, one second after the start of the day, so the run
		// falls within today.
		run.id = run.startDate = today + 1000;
		// 900000 ms is 15 minutes; against the 1800 s (30 minute) target that is 50%.
		run.endDate = run.startDate + 900000;
		run.sportType = 1;
		run.detailType = 2;
		run.targetValue = "1800";
		run.sportDistance = 2000;
		run.sportHeat = 50;
		// 2.5 m/s × 3.6 = 9 km/h, which the map screen shows as "9".
		run.sportSpeed = 2.5;
		run.locations = new ArrayList<LocationInfo>();
		for (int i = 0; i < 6; i++) {
			LocationInfo p = new LocationInfo();
			// Six points 0.00002° apart (about 2 m each) along one longitude.
			p.lan = String.valueOf(31.2 + i * 0.00002);
			p.lon = "121.5";
			run.locations.add(p);
		}
		run.saveOrUpdate(app());
	}

	@After
	public void tearDown() {
		// Destroys the DBManager singleton so the next test opens a fresh database.
		DBManager.getInstance(app()).destroy();
	}

	@Test
	public void pieShowsTheSportThatBurntAndTheRunRowOpensItsMap() throws Exception {
		Intent intent = new Intent(app(), HeatAnalysisActivity.class)
				.putExtra("date", com.solnonix.qzsport.utils.DateUtil.getCurrentTime());
		Activity a = Robolectric.buildActivity(HeatAnalysisActivity.class, intent).setup().get();
		// The total equals the run's 50 calories, since no walking calories are stored for today.
		assertEquals("50", text(a, R.id.total_tv));
		// no walking calories: the detail shows running
		assertEquals(a.getString(R.string.heat_analysis_run), text(a, R.id.tv_walk_type));
		assertEquals("50", text(a, R.id.walk_value));
		assertEquals(View.VISIBLE, a.findViewById(R.id.unit_tv).getVisibility());

		// With the run slice chosen, the left and right figures are the run's 2000 m in km and its
		// 50 calories.
		ray(a, R.drawable.ic_analysis_run);
		assertEquals("2", text(a, R.id.left_tv));
		assertEquals("50", text(a, R.id.right_tv));
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The list holds two rows; a click at position 1 must open the map screen for the seeded
		// run.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(GpsAnalysisMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(run.id, ((SportInfo) map.getSerializableExtra("sportInfo")).id);

		// a day with walking calories opens on walking
		long yesterday = DateUtil.getDayStartTimer(System.currentTimeMillis()) - DAY;
		// Yesterday's record carries 20 walking calories, so that day opens on walking and shows
		// 20.
		steps(yesterday, 0, 300, 20);
		// Reuses the same intent with yesterday's date written as yyyy-MM-dd.
		intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(yesterday));
		a = Robolectric.buildActivity(HeatAnalysisActivity.class, intent).setup().get();
		assertEquals(a.getString(R.string.heat_analysis_walk), text(a, R.id.tv_walk_type));
		assertEquals("20", text(a, R.id.walk_value));
	}

	@Test
	public void resultMapShowsFiguresTimeProgressAndTrack() throws Exception {
		Intent intent = new Intent(app(), GpsAnalysisMapActivity.class).putExtra("sport_id", run.id);
		Activity a = Robolectric.buildActivity(GpsAnalysisMapActivity.class, intent).setup().get();
		// Waits until the progress reads 50%, that is 15 of 30 minutes.
		await(a, R.id.process_tv, String.format(a.getString(R.string.target_total_process), "50%"));
		// The target text shows 30.0 minutes, the 1800 s target divided by 60.
		assertEquals(String.format(a.getString(R.string.target_all_time), 30.0), text(a, R.id.target_tv));
		// 2000 m is shown as "2" km.
		assertEquals("2", text(a, R.id.distance_tv));
		assertEquals("9", text(a, R.id.speed_tv));
		// 900000 ms is formatted as 00:15:00.
		assertEquals("00:15:00", text(a, R.id.time_num_tv));
		// The six track points must yield exactly two markers on the map.
		assertEquals(2, ((MapView) a.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().size());
	}
}
