/*
 * Checks DBManager's daily, total and per-period queries against rows written the way the app
 * writes them: pedometer rows through StepsInfo and StepsInfoDbManage, GPS sessions through
 * SportInfo, and targets through TargetHeatInfoDbManager. setUp fixes the current day's bounds
 * once for the one-day queries, and tearDown destroys the singleton's database after each test.
 * Each test writes a few rows and compares the query results with sums worked out by hand.
 */
package com.solnonix.android.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.lidroid.xutils.DbUtils;
import com.solnonix.android.sdk.entity.BaseDistanceInfo;
import com.solnonix.android.sdk.entity.BaseHeatInfo;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	/**
	 * One day in milliseconds, 24 × 3600 × 1000, for stepping back whole days from now.
	 */
	private static final long DAY = 86400000L;
	private Context ctx;
	private DBManager db;
	private long now;
	private long today;
	private long todayEnd;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = DBManager.getInstance(ctx);
		now = System.currentTimeMillis();
		today = DateUtil.getDayStartTimer(now);
		todayEnd = DateUtil.getDayEndTimer(now);
	}

	@After
	public void tearDown() {
		DBManager.getInstance(ctx).destroy();
	}

	private void steps(long day, int type, double value, double heat) {
		StepsInfo info = new StepsInfo();
		// Each row is stamped with the start of its day; the assertions read type 0 as walking and
		// type 1 as running.
		info.setStepTime(DateUtil.getDayStartTimer(day));
		info.setStepType(type);
		info.setStepValue(value);
		info.setStepHeat(heat);
		StepsInfo.saveOrUpdate(ctx, info);
	}

	// As GPSLoggerService starts and stops a session.
	private void session(long start, int type, double distance, double heat) {
		SportInfo info = new SportInfo();
		info.id = start;
		info.startDate = start;
		info.sportType = type;
		info.saveOrUpdate(ctx);
		// The session is reloaded through the id getSportId finds for its start time, and the end
		// ten minutes later, the distance and the heat are saved onto that reloaded row.
		info = SportInfo.getSportInfoById(ctx, info.getSportId(ctx, start));
		info.endDate = start + 600000;
		info.sportDistance = distance;
		info.sportHeat = heat;
		info.saveOrUpdate(ctx);
	}

	private static <T> T last(List<T> list) {
		// An empty list throws IndexOutOfBoundsException here.
		return list.get(list.size() - 1);
	}

	@Test
	public void oneDayFiguresFromStepsAndSessions() {
		StepsInfoDbManage manage = StepsInfoDbManage.getInstance(ctx);
		manage.updateStepInfo(StepsInfo.generateStepsInfo(ctx, 100, 4f, 70f, 0));
		// The second walk update for the same day replaces the first: the test expects 1200 steps
		// and heat 6, not 1300 and 10.
		manage.updateStepInfo(StepsInfo.generateStepsInfo(ctx, 1200, 6f, 840f, 0));
		manage.updateStepInfo(StepsInfo.generateStepsInfo(ctx, 300, 20f, 400f, 1));
		session(today + 60000, 1, 2000, 100);
		session(today + 3600000, 2, 5000, 150);

		assertEquals(1200, db.getTodayWalkStepInfo().getStepValue(), 0);
		assertEquals(400, db.getTodayRunStepInfo().getStepValue(), 0);
		assertEquals(1200, db.queryCommonWalkSteps(ctx, today, todayEnd));
		// 2400 is the run row's 400 plus the type-1 session's 2000; ride distance comes from the
		// type-2 session alone.
		assertEquals(2400, db.queryRunDistance(ctx, today, todayEnd), 0.01);
		assertEquals(5000, db.queryRideDistance(ctx, today, todayEnd), 0.01);
		// Heat 6 + 20 from the latest pedometer rows plus 100 and 150 from the sessions gives 276.
		assertEquals(6 + 20 + 100 + 150, db.queryOneDayAllHeat(ctx, today, todayEnd), 0.01);
	}

	@Test
	public void totalsAndSportDaysStreak() {
		steps(now, 0, 1000, 40);
		steps(now - DAY, 1, 800, 50);
		steps(now - 2 * DAY, 0, 500, 20);
		steps(now - 4 * DAY, 0, 500, 20);
		// no sport table yet: the pedometer's run distance alone
		assertEquals(800, db.queryTotalRunDistance(ctx), 0.01);
		session(today + 60000, 1, 2000, 100);

		// Today, yesterday and two days ago make 3; the empty day three days back ends the streak
		// before it reaches the row four days back.
		assertEquals(3, db.getLastSportDays(now));
		// Heat 40 + 50 + 20 + 20 + 100 = 230; distance is the run row's 800 plus the session's
		// 2000; walk steps are 1000 + 500 + 500 = 2000.
		assertEquals(230, db.queryTotalHeat(ctx), 0.01);
		assertEquals(2800, db.queryTotalDistance(ctx), 0.01);
		assertEquals(2000, db.queryTotalCommonWalkSteps(ctx));
	}

	@Test
	public void dayWeekAndMonthListsReachFromNowToTheOldestRow() {
		// The oldest row lies on the last day of its week, in the month before this one.
		long oldest = DateUtil.getDayStartTimer(DateUtil.getWeekEndTimer(DateUtil.getMonthStartTimer(now) - 10 * DAY));
		// Month start minus ten days, plus at most six days to its week end, stays at least four
		// days before this month, so oldest lies in last month and in an earlier week than today.
		steps(oldest, 1, 500, 30);
		steps(now, 0, 100, 5);

		List<? extends BaseHeatInfo> heat = db.getAllDaysHeatList();
		List<? extends BaseDistanceInfo> distance = db.getAllDaysDistanceList();
		assertEquals(today, heat.get(0).date);
		// The list covers today back to oldest inclusive, so two days 20 days apart give 21 rows;
		// adding half a day before dividing rounds a 23- or 25-hour day from a clock change to a
		// whole one.
		assertEquals((today - oldest + DAY / 2) / DAY + 1, heat.size());
		assertEquals(30, last(heat).totalHeat, 0.01);
		assertEquals(500, last(distance).runDistance, 0.01);

		heat = db.getAllWeeksHeatList();
		distance = db.getAllWeeksDistanceList();
		assertEquals(DateUtil.getWeekStartTimer(now), heat.get(0).date);
		assertEquals(DateUtil.getWeekStartTimer(oldest), last(heat).date);
		assertEquals(30, last(heat).totalHeat, 0.01);
		assertEquals(DateUtil.getWeekStartTimer(oldest), last(distance).date);

		heat = db.getAllMonthsHeatList();
		distance = db.getAllMonthsDistanceList();
		assertEquals(2, heat.size());
		assertEquals(DateUtil.getMonthStartTimer(now), heat.get(0).date);
		assertEquals(5, heat.get(0).totalHeat, 0.01);
		assertEquals(30, last(heat).totalHeat, 0.01);
		assertEquals(2, distance.size());
		assertEquals(500, last(distance).runDistance, 0.01);
	}

	@Test
	public void todaysAndAPastDaysTargetHeat() throws Exception {
		TargetHeatInfoDbManager manager = TargetHeatInfoDbManager.getInstance(ctx);
		// A past day's target as it comes back from the server.
		TargetHeatInfo past = new TargetHeatInfo();
		past.id = 77;
		past.targetHeat = 450;
		past.targetDate = today - 3 * DAY;
		TargetHeatInfo downloaded = TargetHeatInfo.deseries(new JSONObject(past.series()), true);
		downloaded.saveOrUpdate(ctx, downloaded);
		manager.setTodayTargetHeat(600);
		// today's target backed up, then changed: it goes up again
		TargetHeatInfo todays = DBManager.getTodayTargetHeatInfo(ctx);
		// Marking today's row synced first lets the test check that a new target, 820, sets isSync
		// back to 0.
		todays.isSync = 1;
		manager.updateTargetHeat(todays);
		manager.setTodayTargetHeat(820);

		assertEquals(820, manager.getTodayTargetHeat(), 0);
		assertEquals(0, DBManager.getTodayTargetHeatInfo(ctx).isSync);
		// The past target is found when asked with a time at the end of its day.
		assertEquals(450, manager.getSomeDayTargetHeat(DateUtil.getDayEndTimer(past.targetDate)), 0);
	}

	@Test
	public void copyDbMergesDefaultDbIntoTheAccountDatabase() throws Exception {
		SharedPreferenceUtil.setUserId(ctx, "u1");
		StepsInfoDbManage.getInstance(ctx).updateStepInfo(StepsInfo.generateStepsInfo(ctx, 50, 2f, 35f, 0));
		// Logged out, as PersonCenterActivity does it.
		SharedPreferenceUtil.clearLogStatus(ctx);
		// After logout the rebuilt DBManager takes the next rows into the default database;
		// setting u1 again before copyDb merges them into user_u1.db.
		db.destroy();
		db = DBManager.getInstance(ctx);
		StepsInfoDbManage.getInstance(ctx).updateStepInfo(StepsInfo.generateStepsInfo(ctx, 100, 4f, 70f, 0));
		steps(now - DAY, 0, 300, 12);
		long start = today + 60000;
		session(start, 1, 2000, 100);
		for (int i = 0; i < 3; i++) {
			Location location = new Location("gps");
			location.setLatitude(31.2 + i * 0.001);
			location.setLongitude(121.5);
			new LocationInfo().saveOrUpdate(ctx, start, 100, location, 2f);
		}

		SharedPreferenceUtil.setUserId(ctx, "u1");
		DBManager.copyDb(ctx);

		assertEquals("user_u1.db", DBManager.getDefaultDbUtils(ctx).getDaoConfig().getDbName());
		// 150 is the 50 recorded as u1 plus the 100 recorded logged out, added together rather
		// than one replacing the other.
		assertEquals(150, db.getTodayWalkStepInfo().getStepValue(), 0);
		assertEquals(300, db.getSomeDayStepInfo(now - DAY, 0).getStepValue(), 0);
		assertEquals(3, SportInfo.getSportInfoById(ctx, start).locations.size());
		// Opening the default database directly shows no StepsInfo table left after the merge.
		assertFalse(DbUtils.create(ctx, DBManager.DEFAULT_DB_NAME, 1, null).tableIsExist(StepsInfo.class));
	}

	@Test
	public void invalidGpsSessionIsCleared() {
		long start = today + 60000;
		session(start, 0, 10, 1);
		new LocationInfo().saveOrUpdate(ctx, start, 0, new Location("gps"), 0f);
		assertEquals(1, db.getSportInfoCountById(start));

		// The count for the session's id goes from 1 to 0, and the row can no longer be loaded.
		db.clearInvalidSportInfo(start);

		assertNull(SportInfo.getSportInfoById(ctx, start));
		assertEquals(0, db.getSportInfoCountById(start));
	}
}
