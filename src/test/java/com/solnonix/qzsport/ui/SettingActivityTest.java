/*
 * Exercises SettingActivity and AdviseActivity through helpers inherited from AccountTestBase:
 * clicks, typing, logging in, and polling for dialogs, toasts and conditions. Tests cover the
 * update download reaching the installer, a manual backup that needs a login and reports through
 * notifications, the push and step-notification switches, replaying the intro, and sending
 * feedback. A Phone is created with each opened screen so a test can advance it with run.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AccountTestBase {

	/**
	 * Set by open and replaced each time open is called; run advances the newest one.
	 */
	private Phone phone;

	private SettingActivity open() {
		phone = new Phone();
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Collects the text of every notification posted through NotifyManager's manager; a missing
	 * text becomes "null".
	 */
	private List<String> notices() {
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = NotifyManager.getInstance(app).getNotificationManager();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	@Test
	public void newVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		SettingActivity a = open();
		click(a, R.id.version_rl);
		AlertDialog offer = untilDialog();
		// Accepting the offer starts the download; run lets it begin, and the test then waits
		// until a view intent is started for the installer.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(Duration.ofMillis(10));
		File apk = new File(app.getExternalFilesDir(null), "99.apk");
		until(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		// The saved 99.apk must match Phone.APK byte for byte.
		assertArrayEquals(Phone.APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void manualBackupNeedsALogInThenUploadsWithNotices() throws Exception {
		SettingActivity a = open();
		click(a, R.id.upload_data_rl);
		// Without a login the backup only shows toast_not_login.
		untilToast(a.getString(R.string.toast_not_login));

		loggedIn("13900000050", "secret1", "丑");
		// One step record gives the backup something to upload.
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 2000, 80f, 0, 0));
		click(a, R.id.upload_data_rl);
		phone.run(Duration.ofMillis(10));
		until(() -> notices().contains(a.getString(R.string.notify_msg_backup_finsh)));
		assertTrue(SharedPreferenceUtil.getLastBackupDataTime(app) > 0);
		// A freshly opened screen shows the last backup time once one has been stored.
		assertEquals(View.VISIBLE, open().findViewById(R.id.upload_time_tv).getVisibility());
	}

	@Test
	public void pushAndStepsNotificationSwitchesAndIntroReplay() {
		SettingActivity a = open();
		ToggleButton push = (ToggleButton) a.findViewById(R.id.msg_tb);
		push.setChecked(false);
		// The defaults passed to getBoolean are the opposite of the expected values, so each check
		// passes only if the switch wrote the flag.
		assertTrue(app.getSharedPreferences("jpush_standin", 0).getBoolean("stopped", false));
		push.setChecked(true);
		assertFalse(app.getSharedPreferences("jpush_standin", 0).getBoolean("stopped", true));

		NotificationManager nm = NotifyManager.getInstance(app).getNotificationManager();
		ToggleButton steps = (ToggleButton) a.findViewById(R.id.noti_tb);
		// Turning it off first makes the next setChecked(true) a real change, since a toggle's
		// listener fires only when its state changes.
		steps.setChecked(false);
		steps.setChecked(true);
		assertNotNull(shadowOf(nm).getNotification(NotifyManager.NOTIFY_ID_STEPS_UPDATE));
		steps.setChecked(false);
		assertEquals(null, shadowOf(nm).getNotification(NotifyManager.NOTIFY_ID_STEPS_UPDATE));
		assertFalse(SharedPreferenceUtil.getBoolean("others", app, "notification_step"));

		click(a, R.id.intr_rl);
		// The intro replays as WelcomeActivity with isSign set, which hides skip and closes after
		// the last page.
		assertTrue(started(WelcomeActivity.class).getBooleanExtra("isSign", false));
	}

	@Test
	public void feedbackIsSentToTheBackend() throws Exception {
		AdviseActivity a = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		type(a, R.id.advise_content_et, "计步很准");
		type(a, R.id.advise_contact_et, "13900000051");
		click(a, R.id.advise_submit_btn);
		// The feedback is sent, the confirmation toast shows and the screen finishes.
		untilToast("感谢您的反馈");
		assertTrue(a.isFinishing());
	}
}
