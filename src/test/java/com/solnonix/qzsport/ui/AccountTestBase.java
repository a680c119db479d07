package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solnonix.qzsport.Phone;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.backend.BackendStandIn;

import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 账号类界面测试的共同部分: 后端替身, 等待后台应答, 读短信验证码 */
public abstract class AccountTestBase {


	/**
	 * Static: one backend per test class, started before its first test and stopped after its
	 * last.
	 */
	static BackendStandIn backend;

	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		// 后端提供一个新版本 (99)
		backend = Phone.startBackend(99);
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

	/** Runs the main looper until the condition holds (answers come from other threads). */
	static void until(Callable<Boolean> condition) throws Exception {
		// Answers come from real threads, so the limit is 15 s of wall-clock time, not looper
		// time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			// The sleep gives those threads time to answer. The idle runs whatever they posted to
			// the main looper.
			Thread.sleep(10);
		}
		// One more idle after the condition holds, so work posted along with the answer also runs.
		ShadowLooper.idleMainLooper();
	}

	static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void untilShown(View view) throws Exception {
		until(() -> view.getVisibility() == View.VISIBLE);
	}

	static void untilFinishing(Activity activity) throws Exception {
		until(() -> activity.isFinishing());
	}

	/** The code of the last text message the SMS service sent to this phone. */
	static String smsCode(String phone) {
		// The last matching message wins. Null when the service sent this number nothing.
		String code = null;
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		for (ShadowLog.LogItem item : logs) {
			// The leading space and trailing colon keep one number from matching a longer number
			// that contains it.
			if (item.msg.contains(" " + phone + ":")) {
				// The code is taken as the last four characters of the message.
				code = item.msg.substring(item.msg.length() - 4);
			}
		}
		return code;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns false when no click listener ran, so a click on a dead view fails
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** The next started activity of that class (others started before it are passed over). */
	Intent started(Class<?> cls) {
		Intent i;
		// Started activities of other classes are consumed; later calls no longer see them.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The latest dialog that asks something (not a wait dialog). */
	static AlertDialog question() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a wait dialog would otherwise count as a
		// question.
		return d instanceof ProgressDialog ? null : d;
	}

	static AlertDialog untilDialog() throws Exception {
		until(() -> question() != null && question().isShowing());
		return question();
	}

	/** An account made directly at the backend; its userId. */
	String register(String phone, String pwd, String nick) throws Exception {
		// An array lets the anonymous listener store the answer; null means no answer yet.
		final String[] done = new String[1];
		NetManager.getInstance(app).doRegister(phone, pwd, nick, new OnResponseListener<String>() {
			public void onInternError(int errorCode, String errorMessage) {
			}

			public void onComplete(boolean isOK, String result, int errorCode, String errorMsg) {
				done[0] = result;
			}
		});
		// A registration that completes with a null result waits out the 15 s and fails.
		until(() -> done[0] != null);
		return new JSONObject(done[0]).getString("userId");
	}

	/** This phone logged in to a new account, as a log-in leaves it; the account's userId. */
	String loggedIn(String phone, String pwd, String nick) throws Exception {
		register(phone, pwd, nick);
		JSONObject answer = account(phone, pwd);
		UserInfo user = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(answer.toString(), UserInfo.class);
		SharedPreferenceUtil.setUserId(app, user.getUserId());
		SharedPreferenceUtil.setUserTokenAndExpireTime(app, user.getToken(), -1);
		// The database singleton is dropped first, so the user is saved through a database for
		// this application.
		DBManager.getInstance(app).destroy();
		DBManager.getInstance(app).saveOrUpdateUserInfo(user);
		return user.getUserId();
	}

	/** The account as the backend keeps it (its log-in answer), null when the log-in is refused. */
	JSONObject account(String phone, String pwd) throws Exception {
		final String[] answer = new String[1];
		NetManager.getInstance(app).doLogin(phone, pwd, new OnResponseListener<String>() {
			public void onInternError(int errorCode, String errorMessage) {
			}

			public void onComplete(boolean isOK, String result, int errorCode, String errorMsg) {
				// An empty string marks a refused log-in, kept apart from null, which means no
				// answer yet.
				answer[0] = isOK ? result : "";
			}
		});
		until(() -> answer[0] != null);
		return answer[0].isEmpty() ? null : new JSONObject(answer[0]);
	}
}
