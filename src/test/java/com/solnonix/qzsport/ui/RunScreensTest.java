/*
 * Runs the home pager, the target run, the free run and the test screen under Robolectric with a
 * simulated Phone. GPS fixes are pushed through the shadow LocationManager and steps through a
 * shadow step-detector sensor. setUp clears cached singletons by reflection, enables GPS, grants
 * fine location and adds the step detector; tearDown destroys the GPS service and DBManager.
 * Sessions are found through the sport_id preference and SportInfo, and the logging state reads 1
 * after a start, 2 after a pause and 3 after a stop.
 */
package com.solnonix.qzsport.ui;

import static com.solnonix.qzsport.ui.SportScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfoDbManage;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.solnonix.qzsport.fragments.SportCenterFragment;
import com.solnonix.qzsport.ui.views.JazzyViewPager;
import com.solnonix.qzsport.utils.TTSHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The home pager, the target run, the free run and the test screen as the user runs them, the phone giving GPS fixes and steps. */
@RunWith(RobolectricTestRunner.class)
public class RunScreensTest {
	Phone phone;
	LocationManager lm;
	/**
	 * Obtained when the field is initialised, before setUp adds the step detector to it.
	 */
	SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Number of fixes sent so far; JUnit builds a new instance per test, so each test starts at 0.
	 */
	int fixes;

	@Before
	public void setUp() {
		// Nulls the static singleton fields so each test builds new instances instead of reusing
		// an earlier test's.
		for (Class<?> c : new Class<?>[] { NotifyManager.class, com.solnonix.qzsport.utils.NotifyManager.class, TTSHelper.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		for (Class<?> c : new Class<?>[] { StepsInfoDbManage.class, TargetHeatInfoDbManager.class, Pedometer.class })
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Both the system feature and a sensor are set, so a step detector is reported and one can
		// be fetched.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		phone = new Phone();
	}

	/** Steps half a second apart, as the step sensor reports them. */
	void walk(int count) {
		for (int i = 0; i < count; i++) {
			// Half a second of simulated time passes before each one-step event; the idle
			// afterwards runs the posted UI updates.
			phone.run(Duration.ofMillis(500));
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[] { 1f }).build());
		}
		idle();
	}

	@After
	public void tearDown() {
		phone.gpsService.destroy();
		DBManager.getInstance(app()).destroy();
	}

	long sportId() {
		// Reads 0 when no session id has been stored.
		return PreferenceManager.getDefaultSharedPreferences(app()).getLong("sport_id", 0);
	}

	/** A fix 22 m north of the last, 10 s later, handled on the service's own looper. */
	void fix() {
		phone.run(Duration.ofSeconds(10));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// 0.0002° of latitude is about 22 m, and the fix time grows by 10000 ms per fix from
		// 1000000.
		l.setLatitude(31.2 + fixes * 0.0002);
		l.setLongitude(121.5);
		l.setAccuracy(5);
		l.setTime(1000000L + 10000L * fixes++);
		// Elapsed realtime comes from the clock that phone.run just advanced.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The service handles fixes on its own looper. Idling it first finishes pending work,
		// idling it after the simulated location processes the fix, and the final main-looper idle
		// updates the screen.
		Looper worker = ReflectionHelpers.<Handler>getField(phone.gpsService.get(), "mHandler").getLooper();
		shadowOf(worker).idle();
		shadowOf(lm).simulateLocation(l);
		shadowOf(worker).idle();
		idle();
	}

	int markers(Activity a) {
		// Counts the markers shown on the activity's map.
		return ((MapView) a.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().size();
	}

	@Test
	public void targetRunCountsDownTracksShowsTimeProgressPausesAndEndsOnTheResultMap() throws Exception {
		// A run (sportType 1) with targetType 2 and value 1800, the 30-minute target that the
		// later comment refers to.
		Intent intent = new Intent(app(), RunActivity.class).putExtra("sportType", 1).putExtra("targetType", 2)
				.putExtra("value", 1800);
		Activity a = Robolectric.buildActivity(RunActivity.class, intent).setup().get();
		// The logging state is checked only after five simulated seconds.
		phone.run(Duration.ofSeconds(5));
		assertEquals(1, SharedPreferenceUtil.getLoggingState(a));
		assertEquals(a.getString(R.string.voice_start_sporting), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		for (int i = 0; i < 6; i++) {
			fix();
		}
		SportInfo info = SportInfo.getSportInfoById(a, sportId());
		// Six fixes about 22 m apart cover more than 100 m; distance_tv shows the distance in km
		// to two decimals, for example 110 m as 0.11.
		assertTrue(info.sportDistance > 100);
		assertEquals(LocalUtils.round(info.sportDistance / 1000.0, 2) + "", text(a, R.id.distance_tv));
		assertEquals(2, markers(a));
		// Robolectric keeps the window's visibility GONE, so a Chronometer would never tick; shown as on the phone
		View decor = a.getWindow().getDecorView();
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		decor.dispatchWindowVisibilityChanged(View.VISIBLE);
		// 15 minutes into the 30 minute target
		phone.run(Duration.ofSeconds(870));
		// await polls process_tv until it reads the 50% progress text.
		await(a, R.id.process_tv, String.format(a.getString(R.string.target_total_process), "50") + "%");
		// The slide pauses (state 2, pause_ll visible), go_tv resumes (1), and the back key pauses
		// again (2).
		slide(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause_ll).getVisibility());
		assertEquals(2, SharedPreferenceUtil.getLoggingState(a));
		click(a, R.id.go_tv);
		assertEquals(1, SharedPreferenceUtil.getLoggingState(a));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, SharedPreferenceUtil.getLoggingState(a));
		// Captured before stopping so the result map's extra can be compared with it.
		long id = sportId();
		click(a, R.id.stop_tv);
		assertEquals(3, SharedPreferenceUtil.getLoggingState(a));
		assertTrue(a.isFinishing());
		// After stop, the activity finishes with state 3 and the next activity is the result map
		// for the same session.
		Activity map = phone.next();
		assertTrue(map instanceof GpsAnalysisMapActivity);
		assertEquals(id, map.getIntent().getLongExtra(Prefs.EXTRA_KEY_SPORT_ID, 0));
	}

	@Test
	public void reopenedPausedShortSessionAsksToKeepItAndDiscardDeletesIt() throws Exception {
		// Starts and pauses a session on the service directly, with no screen open, so RunActivity
		// opened without extras must show the paused state and its markers.
		phone.gpsService.get().startLogging(1, 1, "5000");
		for (int i = 0; i < 3; i++) {
			fix();
		}
		phone.gpsService.get().pauseLogging();
		long id = sportId();
		Activity a = Robolectric.buildActivity(RunActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause_ll).getVisibility());
		assertEquals(2, markers(a));
		click(a, R.id.stop_tv);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative answer to the stop question discards the session: the activity finishes and
		// its SportInfo is gone.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertNull(SportInfo.getSportInfoById(a, id));
	}

	@Test
	public void reopenedRunningSessionSaysKeepGoingRedrawsAndEndsOnTheResultMap() throws Exception {
		// A session of sportType 2 left running is reopened; the last spoken text must be
		// voice_fighting and the slider must be visible.
		phone.gpsService.get().startLogging(2, 1, "5000");
		for (int i = 0; i < 6; i++) {
			fix();
		}
		Activity a = Robolectric.buildActivity(RunActivity.class).setup().get();
		idle();
		assertEquals(a.getString(R.string.voice_fighting), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sliderView).getVisibility());
		assertEquals(2, markers(a));
		click(a, R.id.stop_tv);
		assertTrue(phone.next() instanceof GpsAnalysisMapActivity);
	}

	@Test
	public void freeWalkFromTheHomeIconCountsSessionStepsAndEndsOnTheResultMapWithoutTarget() throws Exception {
		// sportType 0 is a walk: distance_tv shows the session's step count, 10 after walking 10
		// steps, and the result map shows the same with no target.
		Intent intent = new Intent(app(), DefaultRunActivity.class).putExtra("sportType", 0);
		Activity a = Robolectric.buildActivity(DefaultRunActivity.class, intent).setup().get();
		slide(a);
		phone.run(Duration.ofSeconds(5));
		assertEquals(1, SharedPreferenceUtil.getLoggingState(a));
		walk(10);
		assertEquals("10", text(a, R.id.distance_tv));
		for (int i = 0; i < 6; i++) {
			fix();
		}
		assertEquals(2, markers(a));
		click(a, R.id.stop_tv);
		assertEquals(3, SharedPreferenceUtil.getLoggingState(a));
		Activity map = phone.next();
		await(map, R.id.distance_tv, "10");
		assertEquals(View.GONE, map.findViewById(R.id.target_tv).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.time_lab_tv).getVisibility());
	}

	@Test
	public void freeRunStandingStillShowsNoPace() {
		Intent intent = new Intent(app(), DefaultRunActivity.class).putExtra("sportType", 1);
		Activity a = Robolectric.buildActivity(DefaultRunActivity.class, intent).setup().get();
		slide(a);
		phone.run(Duration.ofSeconds(5));
		// A single fix gives no movement yet, so the pace reads 0.0.
		fix();
		assertEquals("0.0", text(a, R.id.pace_tv));
	}

	@Test
	public void gpsOffOffersTheSettingsOrCloses() {
		// GPS is switched off before the screen is built, so the question is showing right after
		// setup.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity a = Robolectric.buildActivity(DefaultRunActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The same dialog is answered twice: positive starts the location settings for a result,
		// then negative finishes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	/** The last two StepTest log lines (the daily and the session steps listeners both log). */
	static String lastStepLog() {
		// Needs at least two StepTest entries in the log; each call reads the latest two at that
		// moment.
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StepTest");
		return logs.get(logs.size() - 2).msg + "\n" + logs.get(logs.size() - 1).msg;
	}

	@Test
	public void testScreenButtonsLogAWalkSessionAndTheDaysSteps() {
		Activity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		idle();
		// The test screen's buttons are the children of the first content view. Button 0 starts a
		// walk session (type 0, target 1000), 1 stops it, 2 is pressed before the day's steps are
		// checked, and 3 leaves one unbound service connection.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertEquals(1, SharedPreferenceUtil.getLoggingState(a));
		SportInfo session = SportInfo.getSportInfoById(a, sportId());
		assertEquals(0, session.sportType);
		assertEquals("1000", session.targetValue);
		walk(5);
		// The log text doubles as the assertion message; after 5 steps the second of the two lines
		// must hold step = 5.
		assertTrue(lastStepLog(), lastStepLog().contains("\nstep = 5,"));
		buttons.getChildAt(1).performClick();
		assertEquals(3, SharedPreferenceUtil.getLoggingState(a));
		buttons.getChildAt(2).performClick();
		walk(3);
		// the day's steps outside sessions
		assertTrue(lastStepLog(), lastStepLog().startsWith("step = 3,"));
		buttons.getChildAt(3).performClick();
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}

	@Test
	public void homePagerShowsEveryDayLiveStepsLinksAndReloads() throws Exception {
		long today = com.solnonix.android.sdk.utils.DateUtil.getDayStartTimer(System.currentTimeMillis());
		// today is the start of the current day; the only stored day, three days back, has 300
		// steps.
		steps(today - 3 * DAY, 0, 300, 30);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		phone.run(Duration.ofSeconds(1));
		JazzyViewPager pager = (JazzyViewPager) main.findViewById(R.id.viewPager);
		// Pages run from the oldest stored day to today: today minus 3 through today makes 4, with
		// today's page, index 3, current.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		View page = pager.findViewFromObject(3);
		walk(10);
		// Steps walked while the pager is open show live on today's page.
		assertEquals("10", ((TextView) page.findViewById(R.id.walk_num_tv)).getText().toString());

		// Captured before the clicks; the calorie and share links both carry it as their date
		// extra, and the ride icon opens a free run with sportType 2.
		String date = com.solnonix.qzsport.utils.DateUtil.getCurrentTime();
		page.findViewById(R.id.sport_heat_tv).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HeatAnalysisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(date, next.getStringExtra("date"));
		page.findViewById(R.id.sport_ride_iv).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(DefaultRunActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("sportType", -1));
		click(main, R.id.share_icon);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ScoreShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(date, next.getStringExtra("date"));

		pager.setCurrentItem(0);
		idle();
		assertEquals("300", ((TextView) pager.findViewFromObject(0).findViewById(R.id.walk_num_tv)).getText().toString());
		// the calorie arc shows on the white page: a track and, in another colour, the day's 30 of 500
		Canvas canvas = new Canvas();
		((ViewGroup) pager.findViewFromObject(0).findViewById(R.id.ll)).getChildAt(0).draw(canvas);
		// Exactly two arcs are drawn, in different colours, each with luminance under 0.9 so
		// neither fades into the white page.
		assertEquals(2, shadowOf(canvas).getArcPaintHistoryCount());
		int track = shadowOf(canvas).getDrawnArc(0).paint.getColor(), done = shadowOf(canvas).getDrawnArc(1).paint.getColor();
		assertTrue(track != done && Color.luminance(track) < 0.9f && Color.luminance(done) < 0.9f);

		// A day five days back widens the range to 6 pages after the reload broadcast.
		steps(today - 5 * DAY, 0, 500, 50);
		app().sendBroadcast(new Intent(SportCenterFragment.UPDATE_DATA_ACTION));
		idle();
		assertEquals(6, pager.getAdapter().getCount());
		// a reload with as many pages keeps today's page live
		app().sendBroadcast(new Intent(SportCenterFragment.UPDATE_DATA_ACTION));
		idle();
		walk(5);
		// Today is now page 5, and the 10 earlier steps plus 5 more give 15.
		assertEquals("15", ((TextView) pager.findViewFromObject(5).findViewById(R.id.walk_num_tv)).getText().toString());
	}
}
