/*
 * Exercises the GPS logging service through its manager. connect() builds the service from the
 * intent the manager starts and wires the service's binder into the manager's bindService. fix()
 * feeds a GPS fix through the service's own LocationManager, idling the service's worker looper
 * before and after so the fix is handled. The callback collects every location the service reports
 * into points. The tests cover distance across pause and resume, the stored session, sub-second
 * fixes, early shutdown, empty sessions, spoken distance targets and recovery after the service is
 * destroyed and reconnected.
 */
package com.solnonix.qzsport.gpstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.amap.api.location.core.CoordinateConvert;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.utils.TTSHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GPSLoggerServiceTest {
	/**
	 * 0.0009° × about 111 km per degree ≈ 100 m, so LAT + k * M100 lies k × 100 m north of LAT.
	 */
	private static final double LAT = 39.9, LON = 116.4, M100 = 0.0009; // 0.0009° of latitude ≈ 100 m

	private Application app;
	private GPSLoggerServiceManager manager;
	private ServiceController<GPSLoggerService> controller;
	/**
	 * A copy-on-write list, so the callback's adds and the tests' reads need no locking.
	 */
	private final List<ILocationInfo> points = new CopyOnWriteArrayList<ILocationInfo>();
	/**
	 * GPS time of the last fix in ms; fix() advances it by the same seconds it advances the main
	 * looper.
	 */
	private long fixTime = 1000000L;

	/**
	 * Only location updates are recorded; the sport id, time and target callbacks are ignored.
	 */
	private final ILocationUpdatedCallback callback = new ILocationUpdatedCallback.Stub() {
		public void onLocationUpdated(ILocationInfo info) { points.add(info); }
		public void onSportIdUpdated(long sportId) {}
		public void onSportTimeUpdated(long sportTime) {}
		public void onSportTargetReached(long sportId) {}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		connect();
	}

	@After
	public void tearDown() {
		// Destroys whichever service the controller holds last; after a reconnect in the restart
		// test, that is the newest one.
		controller.destroy();
	}

	/** Plays the phone: runs the service the manager starts and hands its binder to the manager's binding. */
	private void connect() {
		manager = new GPSLoggerServiceManager(app);
		// The manager's constructor must already have started the service; the service is then
		// built from that very intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.solnonix.qzsport.gpstracker.action.GPSLoggerService", started.getAction());
		// startCommand(0, 1) means no flags and start id 1.
		controller = Robolectric.buildService(GPSLoggerService.class, started).create().startCommand(0, 1);
		// Any bind to an intent with this action and package is answered with the service's own
		// binder, so the manager talks to the real service object.
		Intent bind = new Intent(started.getAction()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, GPSLoggerService.class), controller.get().onBind(started));
		manager.registerGPSListener(callback);
		// startup binds; idling the main looper delivers the connection before the test calls the
		// manager.
		manager.startup(app, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GPS fix `seconds` after the previous one, handled on the service's own looper. */
	private void fix(double lat, double lon, long seconds) {
		// Advances the looper clock by the same amount as the GPS time, so the device clock and
		// the fix times move together.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		fixTime += seconds * 1000;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(fixTime);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The service handles fixes on the looper of its mHandler. Idling it first clears its
		// pending work; idling it after the simulated fix runs the handling.
		Looper worker = ReflectionHelpers.<Handler>getField(controller.get(), "mHandler").getLooper();
		shadowOf(worker).idle();
		shadowOf((LocationManager) controller.get().getSystemService(app.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(worker).idle();
	}

	@Test
	public void sessionIsLoggedPausedResumedAndStored() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight", "70").commit();
		// Returns the session's sport id; the states asserted below are 1 while logging, 2 while
		// paused and 3 once stopped.
		long sportId = manager.startGPSLogging(1, 1, "50000");
		assertEquals(1, manager.getGpsLoggingState());
		fix(LAT, LON, 1);
		fix(LAT + M100, LON, 20);
		manager.pauseGPSLogging();
		assertEquals(2, manager.getGpsLoggingState());
		manager.resumeGPSLogging();
		// Distance adds up as 100 m before the pause, 0 for this fix although it is 500 m on, then
		// 100 m: 200 m ± 2.
		fix(LAT + 6 * M100, LON, 60); // first fix after the pause adds no distance
		fix(LAT + 7 * M100, LON, 20);
		assertEquals(200, manager.getTrackedDistance(), 2);
		manager.stopGPSLogging();
		assertEquals(3, manager.getGpsLoggingState());

		SportInfo info = SportInfo.getSportInfoById(app, sportId);
		assertEquals(200, info.sportDistance, 2);
		assertTrue(info.sportHeat > 0 && info.sportSpeed > 0 && info.endDate > info.startDate);
		// Four fixes were fed, so the stored session holds four locations.
		assertEquals(4, info.locations.size());
		// stopping forgets the session but keeps the body settings in the same preferences file
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("sport_id", -1));
		assertEquals("70", PreferenceManager.getDefaultSharedPreferences(app).getString("weight", null));
		// each point reaches the screen as stored: in map coordinates
		assertEquals(4, points.size());
		// The first point's latitude equals the map conversion of the raw fix to 1e-6. Its
		// longitude differs from the raw one by more than 1e-4, so the point was converted.
		assertEquals(CoordinateConvert.fromGpsToAMap(LAT, LON).getLatitudeE6() * 1e-6, points.get(0).lan, 1e-6);
		assertTrue(Math.abs(points.get(0).lon - LON) > 1e-4);
		// The stored coordinate strings parse to the same values the callback received.
		assertEquals(points.get(0).lan, Double.parseDouble(info.locations.get(0).lan), 1e-5);
		assertEquals(points.get(0).lon, Double.parseDouble(info.locations.get(0).lon), 1e-5);
	}

	@Test
	public void fixUnderASecondAfterTheLastCountsAndIsTheCurrentLocation() throws Exception {
		manager.startGPSLogging(1, 1, "50000");
		fix(LAT, LON, 1);
		// fix() adds 1000 ms and 1 ms is taken off here, so the two GPS times are 999 ms apart.
		fixTime -= 1; // the next fix's GPS time is 999 ms after this one's
		// M100 / 10 ≈ 10 m; the distance must count even though the fix came under a second after
		// the last.
		fix(LAT + M100 / 10, LON, 1); // 10 m
		assertEquals(10, manager.getTrackedDistance(), 1);
		// Asks the service's binder interface directly, not the manager, for the current location.
		ILocationInfo now = IGPSLoggerServiceRemote.Stub.asInterface(controller.get().onBind(null)).getCurrentLocation();
		assertEquals(points.get(1).lan, now.lan, 1e-6);
		assertEquals(10, now.totalDistance, 1);
	}

	@Test
	public void shutdownBeforeTheBindingArrivesUnbinds() {
		// The early manager starts up and shuts down before the main looper runs, so its binding
		// never connects. The number of bound connections must come back to the count taken here.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		GPSLoggerServiceManager early = new GPSLoggerServiceManager(app);
		early.startup(app, null);
		early.shutdown(app);
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void sessionWithoutPointsIsRemoved() {
		// Stopping with no fixes at all removes the record that starting created.
		long sportId = manager.startGPSLogging(0, 1, "50000");
		assertNotNull(SportInfo.getSportInfoById(app, sportId));
		manager.stopGPSLogging();
		assertNull(SportInfo.getSportInfoById(app, sportId));
	}

	@Test
	public void distanceTargetIsSpoken() {
		// The fixes bring the total to 0 m, then 600 m, then 1700 m against the 1500 m target. The
		// spoken list must hold the last-kilometre line and then the goal line with "1.5", in that
		// order and nothing else.
		manager.startGPSLogging(1, 1, "1500");
		fix(LAT, LON, 1);
		fix(LAT + 6 * M100, LON, 60);
		fix(LAT + 17 * M100, LON, 60);
		// Reads the tts field of the TTSHelper singleton; its shadow records each text spoken.
		TextToSpeech tts = ReflectionHelpers.getField(TTSHelper.getInstance(app), "tts");
		assertEquals(Arrays.asList(app.getString(R.string.voice_reach_last_one_km), app.getString(R.string.voice_reach_goal, "1.5")),
				shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void sessionIsRecoveredAfterRestart() {
		// The first pass leaves the session logging when the service goes, the second leaves it
		// paused.
		for (int state = 1; state <= 2; state++) { // logging, then paused when the service went
			long sportId = manager.startGPSLogging(2, 1, "50000");
			fix(LAT, LON, 1);
			fix(LAT + M100, LON, 20);
			if (state == 2) manager.pauseGPSLogging();
			long time = manager.getTrackedTime();
			// Destroys the service and connects a new manager and service, which must pick the
			// session up again.
			controller.destroy();
			connect();
			assertEquals(state, manager.getGpsLoggingState());
			if (state == 2) assertEquals(time, manager.getTrackedTime()); // a paused session's time comes back as it was
			assertEquals(sportId, manager.getSportId());
			manager.resumeGPSLogging();
			fix(LAT + 2 * M100, LON, 20);
			fix(LAT + 3 * M100, LON, 20);
			manager.stopGPSLogging();
			SportInfo info = SportInfo.getSportInfoById(app, sportId);
			// 100 m before the restart, 0 for the first fix after it, then 100 m gives 200.
			// Counting across the restart would give 300.
			assertEquals(200, info.sportDistance, 2); // no distance across the restart
			assertTrue(info.endDate > 0);
		}
	}
}
