/*
 * Drives the check screen with a step-detector sensor added to the shadowed SensorManager and the
 * step service run by Phone. It feeds a chosen number of step events half a second apart, then
 * moves time past 31 seconds so the check decides. The outcome is read from the activity the check
 * starts for result, and from the stored flag (1 for OK, 2 for fail). A third test presets the
 * fail flag and recreates the screen, to check that one fail screen is launched and no second one.
 */
package com.solnonix.qzsport.checkfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.Phone;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * A step-detector sensor built by the shadow; check() adds it to the SensorManager so the
	 * screen and the service can find it.
	 */
	private final Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);

	/** The check screen with the step service running behind it; the screen the check ends on. */
	private Activity check(int steps, Class<? extends Activity> expected) {
		// The feature flag and the sensor are both set before the activity is built, so they are
		// present from its first lifecycle call.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
		shadowOf(sensors).addSensor(stepSensor);
		Phone phone = new Phone();
		CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
		// Gives the phone 10 ms, so the step service behind the screen is running before any step
		// arrives.
		phone.run(Duration.ofMillis(10));
		for (int i = 0; i < steps; i++) {
			// Each step comes 500 ms of main-looper time after the last, so 12 steps span 6
			// seconds, well inside the 31 s wait below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Every event has timestamp 0 and the single value 1.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(stepSensor).setTimestamp(0).setValues(new float[] { 1f }).build());
		}
		// Thirty-one seconds carries time past the check's end; by then the screen must have
		// started its result activity.
		phone.run(Duration.ofSeconds(31));
		ShadowActivity.IntentForResult next = shadowOf(check).getNextStartedActivityForResult();
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		// Builds the started screen so it can be returned, then reports RESULT_OK back to the
		// check. After that the check must be finishing and the "check" flag under "others" must
		// be false.
		Activity result = Robolectric.buildActivity(expected, next.intent).setup().get();
		shadowOf(check).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(check.isFinishing());
		assertFalse(SharedPreferenceUtil.getBoolean("others", app, "check"));
		return result;
	}

	/**
	 * The stored outcome of the last check: 0 when none is stored, then 1 or 2 as the tests below
	 * assert.
	 */
	private int flag() {
		return app.getSharedPreferences("sp_check_flag", 0).getInt("sp_check_item_key", 0);
	}

	@Test
	public void stepsSeenLeadToTheOkScreen() {
		check(12, CheckOkActivity.class);
		assertEquals(1, flag());
	}

	@Test
	public void noStepsLeadToTheFailScreen() {
		check(0, CheckFailActivity.class);
		assertEquals(2, flag());
	}

	@Test
	public void failedCheckShowsOneFailScreenThroughARotation() {
		// commit() writes flag 2 synchronously, so it is stored before the screen is built and
		// reads it.
		app.getSharedPreferences("sp_check_flag", 0).edit().putInt("sp_check_item_key", 2).commit();
		Robolectric.buildActivity(CheckActivity.class).setup().recreate();
		assertEquals(CheckFailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second launch after the recreate would show up here; null proves the rotation started
		// no second fail screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
