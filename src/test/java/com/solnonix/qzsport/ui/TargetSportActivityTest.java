/*
 * Drives TargetSportActivity in Robolectric through the ride_iv and time_tv choices and a gallery
 * row, slides to start, and checks the extras sent to RunActivity. Each rebuilt activity must show
 * the last choice again and send the same value. This is checked first for a time and then for a
 * part-kilometre distance.
 */
package com.solnonix.qzsport.ui;

import static com.solnonix.qzsport.ui.SportScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Gallery;
import android.widget.TextView;

import com.solnonix.qzsport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetSportActivityTest {

	/**
	 * The slide must both finish this activity and start the next one; the started intent is
	 * returned so callers can check its extras.
	 */
	private Intent slideToStart(Activity a) {
		slide(a);
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void choiceStartsTheTargetRunAndIsRestoredNextTime() {
		Activity a = Robolectric.buildActivity(TargetSportActivity.class).setup().get();
		click(a, R.id.ride_iv);
		click(a, R.id.time_tv);
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		gallery.setSelection(5);
		idle();
		assertEquals("30", text(a, R.id.num_tv));
		// the value rows are dark on the white page
		assertTrue(gallery.getChildCount() > 1);
		for (int i = 0; i < gallery.getChildCount(); i++) {
			assertTrue(Color.luminance(((TextView) gallery.getChildAt(i)).getCurrentTextColor()) < 0.5f);
		}
		Intent run = slideToStart(a);
		assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(2, run.getIntExtra("sportType", -1));
		assertEquals(2, run.getIntExtra("targetType", -1));
		// A time row shown as 30 is sent as 30 × 60 = 1800.
		assertEquals(1800, run.getIntExtra("value", -1));

		a = Robolectric.buildActivity(TargetSportActivity.class).setup().get();
		assertEquals("30", text(a, R.id.num_tv));
		run = slideToStart(a);
		assertEquals(2, run.getIntExtra("sportType", -1));
		assertEquals(1800, run.getIntExtra("value", -1));

		// a part-kilometre distance comes back on its own row, not truncated to whole kilometres
		a = Robolectric.buildActivity(TargetSportActivity.class).setup().get();
		click(a, R.id.distance_tv);
		((Gallery) a.findViewById(R.id.gallery)).setSelection(6);
		idle();
		// Row 6 shows 2.5 and sends 2500, so a distance is sent as 2.5 × 1000.
		assertEquals(2500, slideToStart(a).getIntExtra("value", -1));
		a = Robolectric.buildActivity(TargetSportActivity.class).setup().get();
		assertEquals("2.5", text(a, R.id.num_tv));
		assertEquals(2500, slideToStart(a).getIntExtra("value", -1));
	}
}
