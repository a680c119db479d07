/*
 * Exercises PersonCenterActivity under Robolectric: account totals and nickname editing, a head
 * picture taken by camera or gallery then cropped and uploaded, the daily calorie target, and
 * logout with and without a running GPS session. Input dialogs are answered with enter, which
 * needs an earlier click that opened the dialog. Server effects are checked by polling, either the
 * account record through account or the uploaded head file read from its URL. MediaScanner is
 * registered under the media authority so the camera request gets a content Uri.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonix.android.sdk.HttpApi;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest extends AccountTestBase {

	/**
	 * Bytes for the fake picture; each cropped file reuses the first four and adds the round
	 * number, so the two uploads differ.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

	private PersonCenterActivity open() {
		new Phone();
		return Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
	}

	/** The phone's media scanner, which the camera request asks for a content address of its output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any method with a fixed content Uri under EXTRA_STREAM and ignores the
			// arguments; the other operations below return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types into the input dialog and taps its OK button. */
	private void enter(String text) {
		// Works on the most recent dialog, so the caller must have opened one; asserting
		// performClick's result checks that OK has a click listener.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.target_et)).setText(text);
		assertTrue(d.findViewById(R.id.ok_btn).performClick());
	}

	private static byte[] read(String url) {
		// Any failure yields null, which never equals the expected bytes, so until keeps polling
		// instead of the test throwing.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			return null;
		}
	}

	private String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountTotalsAndNickname() throws Exception {
		loggedIn("13900000040", "secret1", "庚");
		// Stores 3000 steps, 120.5 kcal and 2500 as the distance; the screen must show 2500 as 2.5
		// km and the calories unchanged.
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 3000, 120.5f, 2500, 1));
		PersonCenterActivity a = open();
		assertEquals("庚", shown(a, R.id.name_tv));
		assertEquals("2.5公里", shown(a, R.id.my_distance_num_tv));
		assertEquals("120.5 大卡", shown(a, R.id.my_total_heat_num_tv));

		click(a, R.id.name_tv);
		// An empty nickname is refused with nick_empty; the valid one is then checked on the
		// server first and on the label after.
		enter("");
		untilToast(a.getString(R.string.nick_empty));
		enter("辛");
		until(() -> "辛".equals(account("13900000040", "secret1").getString("nickName")));
		until(() -> "辛".equals(shown(a, R.id.name_tv)));
	}

	@Test
	public void headFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		String userId = loggedIn("13900000041", "secret1", "壬");
		PersonCenterActivity a = open();
		ShadowActivity sa = shadowOf(a);
		// Registered before the menu clicks, because the camera request asks this provider for its
		// content address.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		// Round 0 takes the first popup entry and round 1 the second. Both write the picture to
		// the same camera_tmp.jpg file and return it as result data, then expect a crop request
		// whose EXTRA_OUTPUT file receives the cropped bytes.
		for (int item = 0; item < 2; item++) {
			click(a, R.id.head_iv);
			// 菜单: 拍照 / 从相册选择
			((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
			Intent taken = sa.getNextStartedActivityForResult().intent;
			File picture = new File(app.getExternalFilesDir(null), "head/camera_tmp.jpg");
			Files.write(picture.toPath(), PNG);
			sa.receiveResult(taken, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			Intent crop = sa.getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			byte[] cropped = { PNG[0], PNG[1], PNG[2], PNG[3], (byte) item };
			Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The cropped bytes go to the path from EXTRA_OUTPUT before the crop is answered with
			// RESULT_OK and no data.
			Files.write(new File(out.getPath()).toPath(), cropped);
			sa.receiveResult(crop, Activity.RESULT_OK, null);

			// Both rounds upload to the same address, the md5 of the userId plus .png, so the
			// round-number byte in cropped is what shows the second upload landed.
			String url = HttpApi.IMG_HEAD_URL + EncryptUtil.md5(userId) + ".png";
			until(() -> Arrays.equals(cropped, read(url)));
			// 上传的回答处理完 (等待框关闭), 不留给下一个测试
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Finally, the stored user info must point its head icon at that URL.
			until(() -> url.equals(DBManager.getInstance(app).findUserInfo().getHeadIcon()));
		}
	}

	@Test
	public void todaysCalorieTarget() throws Exception {
		PersonCenterActivity a = open();
		// With no target set, 500 is shown.
		assertEquals("500 大卡", shown(a, R.id.my_heat_num_tv));
		click(a, R.id.my_heat_rl);
		// Both 0 and 10000 are refused with target_valid_heat, and an empty entry is refused with
		// target_heat_empty.
		for (String refused : new String[] { "0", "10000" }) {
			enter(refused);
			untilToast(a.getString(R.string.target_valid_heat));
		}
		enter("");
		untilToast(a.getString(R.string.target_heat_empty));
		enter("800");
		// An accepted 800 updates the label at once, becomes today's target in
		// TargetHeatInfoDbManager and sets the notify-target flag.
		assertEquals("800 大卡", shown(a, R.id.my_heat_num_tv));
		assertEquals(800, TargetHeatInfoDbManager.getInstance(app).getTodayTargetHeat(), 0);
		assertTrue(SharedPreferenceUtil.needNotifyTargetHeat(app));
	}

	@Test
	public void logoutBacksUpFirst() throws Exception {
		String userId = loggedIn("13900000042", "secret1", "癸");
		// The token is read before logout ends the session, so the backup can still be fetched as
		// this account afterwards.
		String token = SharedPreferenceUtil.getUserToken(app);
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 4321, 99f, 0, 0));
		PersonCenterActivity a = open();
		click(a, R.id.logout_btn);
		untilFinishing(a);
		assertFalse(SharedPreferenceUtil.isLogin(app));
		assertNotNull(started(MainActivity.class));
		// 备份到了后端
		SharedPreferenceUtil.setUserId(app, userId);
		SharedPreferenceUtil.setUserTokenAndExpireTime(app, token, -1);
		// Restores the account's id and token, resets the DBManager instance and wipes local rows;
		// reading 4321 after the download shows that logout uploaded before clearing the session.
		DBManager.getInstance(app).destroy();
		DBManager.getInstance(app).deleteAll();
		DBManager.getInstance(app).downloadServerStepData(0, System.currentTimeMillis(), null);
		assertEquals(4321, DBManager.getInstance(app).getTodayWalkStepInfo().getStepValue(), 0);
	}

	@Test
	public void logoutDuringASessionAsksFirst() throws Exception {
		loggedIn("13900000043", "secret1", "子");
		Phone phone = new Phone();
		PersonCenterActivity a = open();
		phone.run(Duration.ofMillis(10));
		// Starts GPS logging so logout must ask first: the negative answer keeps state 1 and the
		// activity, and the positive one finishes the activity and logs out.
		a.mLoggerServiceManager.startGPSLogging(1, 1, "1000");
		click(a, R.id.logout_btn);
		untilDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the dialog click before the activity state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		assertEquals(1, a.mLoggerServiceManager.getGpsLoggingState());
		click(a, R.id.logout_btn);
		untilDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertFalse(SharedPreferenceUtil.isLogin(app));
		assertNotNull(started(MainActivity.class));
	}
}
