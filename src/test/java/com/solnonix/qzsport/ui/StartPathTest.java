/*
 * Follows the app's start path under Robolectric: WelcomeActivity's guide pages or splash,
 * GuideActivity's choices, and MainActivity's first work. Tests read started activities and
 * services from shadows, advance time with Phone.run, and find dialogs by their message text. The
 * main-screen test serves version data from a local backend bound to the port of HttpApi.SERVER,
 * so the app's update check reaches it; it is stopped in finally. Preferences written through
 * SharedPreferenceUtil select which branch WelcomeActivity takes.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnonix.android.sdk.HttpApi;
import com.solnonix.android.sdk.step.StepService;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.backend.BackendStandIn;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.checkfunc.CheckActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * One Phone per test; its app is ctx, and run advances its time so delayed work such as the
	 * splash hand-off can happen.
	 */
	private final Phone phone = new Phone();
	private final Context ctx = phone.app;

	/**
	 * isSign true opens the intro as a replay: no skip button, and swiping past the end closes it.
	 */
	private WelcomeActivity welcome(boolean isSign) {
		return Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("isSign", isSign)).setup().get();
	}

	/** Plays the ViewPager's callbacks for a drag past the last page. */
	private void swipePastLastPage(WelcomeActivity activity) throws Exception {
		// Reads ViewPager's private single listener field, the one setOnPageChangeListener fills,
		// so its callbacks can be called directly instead of sending touch events.
		Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
		field.setAccessible(true);
		ViewPager.OnPageChangeListener lsn = (ViewPager.OnPageChangeListener) field.get(activity.findViewById(R.id.viewPager));
		// State 1 is ViewPager's dragging state; then three scroll reports stay at page 2, the
		// last of three, with zero offset, as a drag held against the end reports.
		lsn.onPageScrollStateChanged(1);
		lsn.onPageScrolled(2, 0, 0);
		lsn.onPageScrolled(2, 0, 0);
		lsn.onPageScrolled(2, 0, 0);
	}

	private int dotRes(WelcomeActivity activity, int i) {
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
		// Resource id the dot's background drawable was built from, as recorded by its shadow.
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	private AlertDialog dialog(String message) {
		// Returns the first shown dialog whose message matches, or null; every shown dialog is
		// cast to AlertDialog.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void firstStartShowsTheGuideWhoseDotsFollowAndSkipOpensGuideActivity() {
		WelcomeActivity activity = welcome(false);
		// On a first start the welcome screen starts CheckActivity before anything else and shows
		// the three guide pages instead of the splash.
		assertEquals(CheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_rl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.splash_rl).getVisibility());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
		// With page 2 selected, dot 2 carries w_unfocus and dot 0 w_focus.
		assertEquals(R.drawable.w_unfocus, dotRes(activity, 2));
		assertEquals(R.drawable.w_focus, dotRes(activity, 0));

		activity.findViewById(R.id.skip_tv).performClick();
		// Skip opens GuideActivity and finishes, and the install flag stays false.
		assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(SharedPreferenceUtil.getInstall(ctx));
	}

	@Test
	public void swipingPastTheLastPageOpensGuideActivityOrClosesTheIntroReplay() throws Exception {
		WelcomeActivity first = welcome(false);
		// Consumes the CheckActivity start so the next read is whatever the swipe started.
		shadowOf(first).getNextStartedActivity();
		swipePastLastPage(first);
		assertEquals(GuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The swipe starts exactly one activity.
		assertNull(shadowOf(first).getNextStartedActivity());

		WelcomeActivity replay = welcome(true);
		assertEquals(View.GONE, replay.findViewById(R.id.skip_tv).getVisibility());
		assertEquals(View.VISIBLE, replay.findViewById(R.id.scroll_rl).getVisibility());
		shadowOf(replay).getNextStartedActivity();
		swipePastLastPage(replay);
		// In replay mode the same swipe only finishes the screen.
		assertTrue(replay.isFinishing());
		assertNull(shadowOf(replay).getNextStartedActivity());
	}

	@Test
	public void laterStartShowsTheSplashThenGuideOrMainByTheGuideFlag() {
		// With the install and check flags false the welcome screen takes the splash branch and
		// starts nothing until a second has passed.
		SharedPreferenceUtil.setIsHaveInstall(ctx, false);
		SharedPreferenceUtil.save("others", ctx, "check", false);
		WelcomeActivity activity = welcome(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_rl).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		phone.run(Duration.ofSeconds(1));
		// GuideActivity is chosen while the guide flag is untouched; setting it false sends the
		// next start to MainActivity.
		assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		SharedPreferenceUtil.setIsHaveGuide(ctx, false);
		activity = welcome(false);
		phone.run(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideChoicesOpenTheirScreens() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((CheckBox) guide.findViewById(R.id.checked)).setChecked(true);
		// Ticking the checkbox shows the quick_ll row.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.quick_ll).getVisibility());
		// The license link opens LicenseActivity without finishing the guide or setting the guide
		// flag.
		guide.findViewById(R.id.license_tv).performClick();
		assertEquals(LicenseActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertFalse(guide.isFinishing());
		assertFalse(SharedPreferenceUtil.getGuide(ctx));

		// The three arrays line up by index: each button must open its screen with its boolean
		// extra set, and a fresh GuideActivity is built per button since each click finishes the
		// one before.
		int[] buttons = { R.id.reg_btn, R.id.login_btn, R.id.try_btn };
		Class<?>[] screens = { RegActivity.class, LoginActivity.class, ProfileActivity.class };
		String[] extras = { "guide", "guide", "unLogin" };
		for (int i = 0; i < buttons.length; i++) {
			guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			guide.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(guide).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra(extras[i], false));
			assertTrue(guide.isFinishing());
		}
	}

	@Test
	public void mainScreenStartsStepsSetsTheReminderOffersTheUpdateAndAsksForAProfile() throws Exception {
		// Temp file given to the backend as the release apk, with version 7 and the description
		// text the update dialog shows.
		File apk = File.createTempFile("release", ".apk");
		BackendStandIn backend = new BackendStandIn(7, "新版本说明", apk);
		// Binding to the port of HttpApi.SERVER makes the app's own requests reach this backend.
		backend.start("127.0.0.1", URI.create(HttpApi.SERVER).getPort());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The main screen starts StepService as its first service.
			assertEquals(StepService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());

			AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			Calendar at = Calendar.getInstance();
			// The daily reminder alarm is set for 20:00 local time.
			at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
			assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));

			// Polls up to 50 rounds of a 100 ms sleep plus 100 ms of phone time until both the
			// profile and update dialogs are shown.
			for (int i = 0; i < 50 && ShadowDialog.getShownDialogs().size() < 2; i++) {
				Thread.sleep(100);
				phone.run(Duration.ofMillis(100));
			}
			assertNotNull(dialog(ctx.getString(R.string.profile_msg)));
			AlertDialog update = dialog("新版本说明");
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Skips earlier started services, StepService among them, until the download intent
			// comes up.
			Intent download = shadowOf(phone.app).getNextStartedService();
			while (!"com.solnonix.qzsport.action_down_app_data".equals(download.getAction())) {
				download = shadowOf(phone.app).getNextStartedService();
			}
			assertEquals("com.solnonix.qzsport.action_down_app_data", download.getAction());
			// The apk name follows the served version: 7 becomes "7.apk".
			assertEquals("7.apk", download.getStringExtra("apkName"));

			// menu_icon toggles the sliding menu open and then closed.
			assertFalse(main.getSlidingMenu().isMenuShowing());
			main.findViewById(R.id.menu_icon).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			// the item titles are dark on the menu's light page
			TextView title = (TextView) ((ViewGroup) main.findViewById(R.id.menu_sport_center)).getChildAt(1);
			assertEquals(ctx.getString(R.string.menu_sport_center_title), title.getText().toString());
			// A luminance below 0.5 means the title colour is dark.
			assertTrue(Color.luminance(title.getCurrentTextColor()) < 0.5f);
			main.findViewById(R.id.menu_icon).performClick();
			assertFalse(main.getSlidingMenu().isMenuShowing());

			// The first back press only shows the exit toast; a second one finishes the activity.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			backend.stop();
		}
	}

	@Test
	public void profilePromptCancelledIsNotAskedAgain() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A fresh MainActivity shows the profile prompt as its latest dialog.
		AlertDialog profile = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		profile.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(profile.isShowing());
		// Cancelling stores the profile flag as false.
		assertFalse(SharedPreferenceUtil.getBoolean("others", ctx, "profile"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// A second MainActivity shows no new dialog, so the latest one is still the cancelled
		// prompt.
		assertSame(profile, ShadowDialog.getLatestDialog());
	}
}
