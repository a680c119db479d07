/*
 * Checks that the application, once asked for current locations, turns one simulated GPS fix into
 * a location-update broadcast whose coordinates are moved into map coordinates. The fix goes in
 * through the shadowed LocationManager. The main looper is then drained so the listener runs, and
 * the newest broadcast the application sent is inspected.
 */
package com.solnonix.qzsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class QzSportApplicationTest {

	@Test
	public void oneGpsFixIsBroadcastInMapCoordinates() {
		QzSportApplication app = (QzSportApplication) RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables the GPS provider in the shadow, so the request made next has a provider to
		// listen on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.requestCurrentLocations();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Runs the work posted to the main looper, so the listener's broadcast is sent before the
		// list is read.
		ShadowLooper.idleMainLooper();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes the newest broadcast, so any sent earlier are ignored.
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.solnonix.qzsport.location_update", update.getAction());
		double lat = update.getDoubleExtra("lat", 0), lng = update.getDoubleExtra("lng", 0);
		// 地图坐标与GPS坐标相差几百米
		assertEquals(39.9, lat, 0.01);
		assertEquals(116.4, lng, 0.01);
		// The longitude must lie within 0.01° of the fix but not within 1e-5 of it. That shows the
		// value was converted rather than passed through unchanged.
		assertNotEquals(116.4, lng, 1e-5);
	}
}
