package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.qzsport.R;

import org.robolectric.RuntimeEnvironment;

/** What the sport screens' tests do as the user and the stored data: taps, slides, records. */
class SportScreens {
	/**
	 * One day in milliseconds.
	 */
	static final long DAY = 86400000L;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void steps(long day, int type, int value, double heat) {
		StepsInfo info = new StepsInfo();
		info.setStepTime(day);
		info.setStepType(type);
		info.setStepValue(value);
		info.setStepHeat(heat);
		StepsInfo.saveOrUpdate(app(), info);
	}

	/** A finished session as GPSLoggerService stores it. */
	static SportInfo session(long start, int type, double distance, double heat) {
		SportInfo info = new SportInfo();
		info.id = start;
		info.startDate = start;
		// Each session lasts ten minutes (600000 ms).
		info.endDate = start + 600000;
		info.sportType = type;
		info.detailType = 1;
		info.targetValue = "5000";
		info.sportDistance = distance;
		info.sportHeat = heat;
		info.saveOrUpdate(app());
		return info;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the view shows the text (the screens load on worker threads). */
	static void await(Activity a, int id, String text) throws InterruptedException {
		// Gives the loading up to 3000 × 10 ms = 30 s, running main-looper work between sleeps.
		for (int i = 0; i < 3000 && !text.equals(text(a, id)); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(text, text(a, id));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, so every event is a fresh gesture at time t.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A finger drags the shown slider's icon from its left end to its right end. */
	static void slide(Activity a) {
		View v = a.findViewById(R.id.sliderView);
		// A slider that is hidden or not laid out has no width or height for the touches to land
		// on.
		assertTrue("slider shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		float y = v.getHeight() / 2f;
		// Starts 1 px inside the left end and finishes 1 px inside the right end so every point
		// stays within the view. Four moves pass the quarters of the width.
		touch(v, MotionEvent.ACTION_DOWN, 1, y);
		for (int i = 1; i <= 4; i++) {
			touch(v, MotionEvent.ACTION_MOVE, 1 + (v.getWidth() - 2) * i / 4f, y);
		}
		touch(v, MotionEvent.ACTION_UP, v.getWidth() - 1, y);
		idle();
	}

	/** Opens the RayMenu and taps the item that shows the icon. */
	static void ray(Activity a, int icon) {
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.ray_menu);
		// Child 0 opens the menu; child 1 holds the items, each tagged with its icon's resource
		// id.
		menu.getChildAt(0).performClick();
		ViewGroup items = (ViewGroup) menu.getChildAt(1);
		for (int i = 0; i < items.getChildCount(); i++) {
			// The tag holds a boxed Integer, so the id is boxed before comparing. If no item
			// matches, nothing is tapped.
			if (Integer.valueOf(icon).equals(items.getChildAt(i).getTag())) {
				items.getChildAt(i).performClick();
				break;
			}
		}
		idle();
	}
}
