/*
 * Drives LoginActivity through Robolectric against accounts made by register. It covers input
 * refusals, what happens to steps counted before login, and social sign-ins. Each phone login
 * types into username_et and userpass_et and taps login_btn. It then waits for a toast, for the
 * merge dialog, or for the activity to finish with MainActivity started. Today's steps are read
 * back from the DBManager database, and an upload is proven by wiping local rows and downloading
 * from the server again.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

	/**
	 * Builds a new activity on every call and returns it, so a test can check whether that
	 * particular attempt finished.
	 */
	private LoginActivity logIn(String phone, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username_et, phone);
		type(a, R.id.userpass_et, pass);
		click(a, R.id.login_btn);
		return a;
	}

	/** Logged in and MainActivity opened on the account. */
	private void untilMain(LoginActivity a) throws Exception {
		// Waits for the login activity to finish before looking for the started MainActivity,
		// which is expected as the result of a successful login.
		untilFinishing(a);
		assertNotNull(started(MainActivity.class));
	}

	private void anonymousSteps() {
		// Records 1234 steps for today while logged out; the merge tests look for exactly this
		// count.
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 1234, 56.5f, 0, 0));
	}

	private long todaySteps() {
		StepsInfo today = DBManager.getInstance(app).getTodayWalkStepInfo();
		// A missing row for today counts as 0 steps, which the cancelled merge relies on.
		return today == null ? 0 : (long) today.getStepValue();
	}

	@Test
	public void refusals() throws Exception {
		register("13900000010", "secret1", "甲");
		// Three refusals in turn: an empty phone, a five-character password, then a wrong password
		// whose toast is a literal text instead of a string resource; the last must leave the
		// activity open and the app logged out.
		logIn("", "secret1");
		untilToast(app.getString(R.string.login_phone_error));
		logIn("13900000010", "12345");
		untilToast(app.getString(R.string.login_pass_error));
		LoginActivity a = logIn("13900000010", "secret2");
		untilToast("密码错误");
		assertFalse(a.isFinishing());
		assertFalse(SharedPreferenceUtil.isLogin(app));
	}

	@Test
	public void mergeMovesTheAnonymousDataIntoTheAccountAndUploadsIt() throws Exception {
		anonymousSteps();
		String userId = register("13900000011", "secret1", "乙");
		LoginActivity a = logIn("13900000011", "secret1");
		// The positive button accepts the merge, so the 1234 anonymous steps must end up under the
		// account.
		untilDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilMain(a);
		assertEquals(userId, SharedPreferenceUtil.getUserId(app));
		assertEquals(1234, todaySteps());
		// 上传了: 清掉本机账号数据后可从后端取回
		DBManager.getInstance(app).deleteAll();
		// The range starts at 0, so the whole history up to now is fetched.
		DBManager.getInstance(app).downloadServerStepData(0, System.currentTimeMillis(), null);
		assertEquals(1234, todaySteps());
	}

	@Test
	public void cancelledMergeStartsTheAccountFromItsOwnData() throws Exception {
		anonymousSteps();
		register("13900000012", "secret1", "丙");
		LoginActivity a = logIn("13900000012", "secret1");
		// Declining the merge leaves today empty for a fresh account, so 0 is expected.
		untilDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		untilMain(a);
		assertEquals(0, todaySteps());
	}

	@Test
	public void withoutLocalDataTheAccountHistoryIsDownloaded() throws Exception {
		// 账号在别的手机上备份过 777 步
		String userId = register("13900000013", "secret1", "丁");
		SharedPreferenceUtil.setUserId(app, userId);
		// Acts as the account to seed the server: it stores the userId and a token hashed from it
		// and the password's md5, with -1 as the expire time, before uploading 777 steps.
		SharedPreferenceUtil.setUserTokenAndExpireTime(app, EncryptUtil.sha(userId + EncryptUtil.md5("secret1")), -1);
		StepsInfo.saveOrUpdate(app, StepsInfo.generateStepsInfo(app, 777, 30f, 0, 0));
		DBManager.getInstance(app).uploadSyncStepData(null);
		DBManager.getInstance(app).deleteAll();
		// Then local rows, login status and the DBManager instance are cleared, so the login
		// starts without local data and no merge question is expected.
		SharedPreferenceUtil.clearLogStatus(app);
		DBManager.getInstance(app).destroy();

		LoginActivity a = logIn("13900000013", "secret1");
		untilMain(a);
		assertNull(question());
		assertEquals(777, todaySteps());
	}

	/** Logs in with the button's sign-in service; the account's userId. */
	private String socialLogIn(int button) throws Exception {
		// Keeps the controller so the activity can be paused, stopped and destroyed afterwards,
		// letting the next call start from a fresh one.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		click(a, button);
		// Every button is expected to start WXEntryActivity; only the WeChat path also launches it
		// with that intent, as its callback.
		Intent wx = started(WXEntryActivity.class);
		if (button == R.id.wechat_iv) {
			// 微信打开本应用的回调界面
			Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		}
		untilMain(a);
		c.pause().stop().destroy();
		return SharedPreferenceUtil.getUserId(app);
	}

	@Test
	public void socialLogInsKeepOneAccountPerIdentity() throws Exception {
		// Each service signs in twice and must get the same userId both times; services are
		// compared pairwise, WeChat against QQ and QQ against Weibo.
		String wechat = socialLogIn(R.id.wechat_iv);
		assertEquals(wechat, socialLogIn(R.id.wechat_iv));
		String qq = socialLogIn(R.id.qq_iv);
		assertEquals(qq, socialLogIn(R.id.qq_iv));
		String weibo = socialLogIn(R.id.sina_iv);
		assertEquals(weibo, socialLogIn(R.id.sina_iv));
		assertNotEquals(wechat, qq);
		assertNotEquals(qq, weibo);
	}
}
