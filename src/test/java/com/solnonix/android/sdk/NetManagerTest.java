/*
 * Robolectric tests that run NetManager and DBManager against a backend started once for the whole
 * class, covering register, login and password reset, head-image upload, the version check, token
 * login, and backup and restore of steps, sports and target heat. Calls answer through listeners,
 * so each test waits on an Answer, which polls and runs the main looper until a result arrives.
 * Tests that need an account register a fresh phone number and store its token with signIn first;
 * each test uses its own number, so accounts on the shared backend do not collide.
 */
package com.solnonix.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.TargetHeatInfo;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.entity.AppUpdate;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.backend.BackendStandIn;
import com.solnonix.qzsport.Phone;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {


	/**
	 * Shared by all tests; started before the first and stopped after the last.
	 */
	private static BackendStandIn backend;

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Ignores JSON fields that UserInfo or AppUpdate do not declare, so extra fields in an answer
	 * do not fail parsing.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@BeforeClass
	public static void startBackend() throws Exception {
		// The 7 here is the version code later asserted in versionCheckOffersTheReleaseAndItsApk.
		backend = Phone.startBackend(7);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** Each test has its own application; the singletons must not keep an earlier one. */
	@Before
	public void forgetEarlierApplication() throws Exception {
		Phone.forgetSingletons();
	}

	/** An answer of NetManager, taken on the main thread. */
	static class Answer implements OnResponseListener<String> {
		/**
		 * Stays null until the first callback; volatile so a write from another thread is seen by
		 * the polling loop.
		 */
		volatile Boolean ok;
		String data;
		int code;

		public void onComplete(boolean isSuccess, String data, int errorCode, String errorMsg) {
			this.ok = isSuccess;
			this.data = data;
			this.code = errorCode;
		}

		/**
		 * Marks failure with the internal error code and leaves data as it was.
		 */
		public void onInternError(int error, String errorMsg) {
			ok = false;
			code = error;
		}

		Answer await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			// Waits at most 10 seconds, idling the main looper every 10 ms so callbacks posted to
			// it run; the assert fails the test when no answer came.
			while (ok == null && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", ok != null);
			return this;
		}
	}

	/** A backup or restore listener that hands its outcome to an Answer. */
	private static OnResponseListener<Boolean> to(final Answer answer) {
		return new OnResponseListener<Boolean>() {
			public void onComplete(boolean isSuccess, Boolean data, int errorCode, String errorMsg) {
				// The Boolean result is dropped; only success and the error code reach the Answer.
				answer.onComplete(isSuccess, null, errorCode, errorMsg);
			}

			public void onInternError(int error, String errorMsg) {
				answer.onInternError(error, errorMsg);
			}
		};
	}

	private UserInfo register(String phone, String pwd) throws Exception {
		Answer reg = new Answer();
		NetManager.getInstance(ctx).doRegister(phone, pwd, "跑者", reg);
		assertTrue(reg.await().ok);
		// Registration answers with the new user as JSON.
		return mapper.readValue(reg.data, UserInfo.class);
	}

	/** Signs in as the login screens do: the token is computed on the phone. */
	private void signIn(UserInfo user, String secret) {
		// The token is sha of the user id followed by md5 of the password, stored with an expiry
		// argument of 0.
		SharedPreferenceUtil.setUserTokenAndExpireTime(ctx, EncryptUtil.sha(user.getUserId() + EncryptUtil.md5(secret)), 0);
		SharedPreferenceUtil.setUserId(ctx, user.getUserId());
	}

	private Answer login(String phone, String pwd) throws Exception {
		Answer login = new Answer();
		NetManager.getInstance(ctx).doLogin(phone, pwd, login);
		return login.await();
	}

	@Test
	public void registerLoginAndResetPassword() throws Exception {
		UserInfo user = register("13800000001", "secret1");
		assertEquals("跑者", user.getNickName());
		Answer again = new Answer();
		// A second registration of the same number must fail, whatever the password.
		NetManager.getInstance(ctx).doRegister("13800000001", "other", "x", again);
		assertFalse(again.await().ok);

		assertEquals(user.getUserId(), mapper.readValue(login("13800000001", "secret1").data, UserInfo.class).getUserId());
		Answer wrong = login("13800000001", "secret2");
		assertFalse(wrong.ok);
		assertNotEquals(200, wrong.code);

		Answer reset = new Answer();
		// After the reset only the new password works.
		NetManager.getInstance(ctx).doResetPwd("13800000001", "secret2", reset);
		assertTrue(reset.await().ok);
		assertTrue(login("13800000001", "secret2").ok);
		assertFalse(login("13800000001", "secret1").ok);
	}

	@Test
	public void profileHeadImageIsServed() throws Exception {
		UserInfo user = register("13800000002", "pw");
		signIn(user, "pw");
		File icon = File.createTempFile("head", ".png");
		// 3000 bytes, all zero but the first; the same bytes must come back from the served URL.
		byte[] png = new byte[3000];
		png[0] = (byte) 0x89;
		Files.write(icon.toPath(), png);
		user.setNickName("新名字");
		Answer update = new Answer();
		NetManager.getInstance(ctx).doUpdateProfile(user, icon.getPath(), update);
		assertTrue(update.await().ok);

		UserInfo back = mapper.readValue(login("13800000002", "pw").data, UserInfo.class);
		assertEquals("新名字", back.getNickName());
		// The head URL is derived from the md5 of the user id, not from the uploaded file's name.
		String url = HttpApi.IMG_HEAD_URL + EncryptUtil.md5(user.getUserId()) + ".png";
		assertEquals(url, back.getHeadIcon());
		assertArrayEquals(png, read(url));
	}

	@Test
	public void versionCheckOffersTheReleaseAndItsApk() throws Exception {
		Answer check = new Answer();
		NetManager.getInstance(ctx).doUpdateAppVersion(check);
		assertTrue(check.await().ok);
		AppUpdate update = mapper.readValue(check.data, AppUpdate.class);
		assertEquals(7, update.getVersionCode());
		assertEquals("新版本", update.getVersionDes());
		// The APK link must serve exactly the bytes of Phone.APK.
		assertArrayEquals(Phone.APK, read(update.getApkUrl()));
	}

	@Test
	public void weChatCodeThenTokenLoginKeepsOneAccount() throws Exception {
		Answer token = new Answer();
		NetManager.getInstance(ctx).getAccessToken("code1", "appid", "secret", token);
		JSONObject body = new JSONObject(token.await().data);
		String openId = body.getString("openid");
		Answer first = new Answer();
		// The second login starts before the first answer is awaited, with the same openid and a
		// different token; both must return one user id.
		NetManager.getInstance(ctx).loginByToken(openId, body.getString("access_token"), "0", first);
		Answer second = new Answer();
		NetManager.getInstance(ctx).loginByToken(openId, "another token", "0", second);
		UserInfo one = mapper.readValue(first.await().data, UserInfo.class);
		assertEquals(one.getUserId(), mapper.readValue(second.await().data, UserInfo.class).getUserId());
		assertEquals("", one.getHeadIcon());
	}

	@Test
	public void backupThenRestoreIntoAnEmptyDatabase() throws Exception {
		signIn(register("13800000003", "pw"), "pw");
		// Two steps rows; the restore below must bring back 1234 as today's walk value and 20.4 as
		// today's run value.
		StepsInfo.saveOrUpdate(ctx, StepsInfo.generateStepsInfo(ctx, 1234, 56.5f, 0, 0));
		StepsInfo.saveOrUpdate(ctx, StepsInfo.generateStepsInfo(ctx, 30, 1.5f, 20.4f, 1));
		SportInfo sport = new SportInfo();
		// Id and start share one timestamp an hour back; the sport lasts ten minutes and carries
		// two points.
		sport.id = sport.startDate = System.currentTimeMillis() - 3600000;
		sport.endDate = sport.startDate + 600000;
		sport.sportType = 1;
		sport.locations = new ArrayList<LocationInfo>();
		for (int i = 0; i < 2; i++) {
			LocationInfo point = new LocationInfo();
			point.lan = "30.1" + i;
			point.lon = "120.2" + i;
			sport.locations.add(point);
		}
		sport.saveOrUpdate(ctx);
		TargetHeatInfo target = new TargetHeatInfo();
		target.targetDate = DateUtil.getDayStartTimer(System.currentTimeMillis());
		target.targetHeat = 321;
		target.saveOrUpdate(ctx, target);

		DBManager db = DBManager.getInstance(ctx);
		// Uploads everything, wipes the local database, then downloads the range from 0 to now.
		assertTrue(db.uploadSyncStepData(null));
		assertTrue(db.uploadSyncSportData(null));
		assertTrue(db.uploadTargetHeatsData(null));
		db.deleteAll();
		long now = System.currentTimeMillis();
		assertTrue(db.downloadServerStepData(0, now, null));
		assertTrue(db.downloadServerSportData(0, now, null));
		assertTrue(db.downloadServerTargetHeatsData(0, now, null));

		assertEquals(1234, db.getTodayWalkStepInfo().getStepValue(), 0);
		assertEquals(20.4, db.getTodayRunStepInfo().getStepValue(), 0.001);
		SportInfo back = SportInfo.getSportInfoById(ctx, sport.id);
		assertEquals(1, back.sportType);
		// Reading the second point's longitude checks that the points come back in order.
		assertEquals("120.21", back.locations.get(1).lon);
		assertEquals(321, DBManager.getTodayTargetHeatInfo(ctx).targetHeat, 0);
	}

	@Test
	public void backupAndRestoreWithListenersAreToldTheirSuccess() throws Exception {
		signIn(register("13800000004", "pw"), "pw");
		StepsInfo.saveOrUpdate(ctx, StepsInfo.generateStepsInfo(ctx, 800, 30f, 0, 0));
		SportInfo sport = new SportInfo();
		sport.id = sport.startDate = System.currentTimeMillis() - 3600000;
		sport.endDate = sport.startDate + 600000;
		sport.locations = new ArrayList<LocationInfo>();
		LocationInfo point = new LocationInfo();
		point.lon = "120.2";
		sport.locations.add(point);
		sport.saveOrUpdate(ctx);
		// Today's target is set through TargetHeatInfoDbManager here rather than saved as a row
		// directly.
		TargetHeatInfoDbManager.getInstance(ctx).setTodayTargetHeat(400);

		DBManager db = DBManager.getInstance(ctx);
		Answer steps = new Answer(), sports = new Answer(), heats = new Answer();
		db.uploadSyncStepData(to(steps));
		db.uploadSyncSportData(to(sports));
		db.uploadTargetHeatsData(to(heats));
		// All three uploads are started before any of them is awaited.
		assertTrue(steps.await().ok && sports.await().ok && heats.await().ok);
		// today's target comes back onto its row
		Answer heatsBack = new Answer();
		db.downloadServerTargetHeatsData(0, System.currentTimeMillis(), to(heatsBack));
		assertTrue(heatsBack.await().ok);
		// Downloading without clearing first must leave a single target row, not add a second.
		assertEquals(1, DBManager.getDefaultDbUtils(ctx).count(TargetHeatInfo.class));
		// Only steps and sports are restored after this wipe.
		db.deleteAll();
		Answer stepsBack = new Answer(), sportsBack = new Answer();
		db.downloadServerStepData(0, System.currentTimeMillis(), to(stepsBack));
		db.downloadServerSportData(0, System.currentTimeMillis(), to(sportsBack));
		assertTrue(stepsBack.await().ok && sportsBack.await().ok);

		assertEquals(800, db.getTodayWalkStepInfo().getStepValue(), 0);
		assertEquals("120.2", SportInfo.getSportInfoById(ctx, sport.id).locations.get(0).lon);
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Downloads the whole body into memory.
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}
}
