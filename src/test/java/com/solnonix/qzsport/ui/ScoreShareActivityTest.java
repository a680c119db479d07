/*
 * Drives ScoreShareActivity under Robolectric against rows written straight into the app's
 * database through DBManager, StepsInfo and SportInfo. The static helpers seed a user, daily step
 * totals and sport sessions, read view text, and open the share popup from share_btn. Tests then
 * assert the figures the page shows and what each share target writes to the log under its own
 * tag. ShadowLog and ShadowToast carry results back, so logs are cleared first and read by
 * position. The database manager is destroyed after every test.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.constant.WBConstants;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.tencent.tauth.UiError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreShareActivityTest {
	/**
	 * A new Phone for each test instance; its app is the context for every database call here.
	 */
	private final Context ctx = new Phone().app;
	/**
	 * Start of the current day in milliseconds; seeded rows are placed at offsets from it so they
	 * fall on today.
	 */
	private final long today = DateUtil.getDayStartTimer(System.currentTimeMillis());

	@After
	public void tearDown() {
		// DBManager is reached through getInstance, so it is destroyed after each test instead of
		// being carried into the next one.
		DBManager.getInstance(ctx).destroy();
	}

	/**
	 * Saves one user with id "7" and the given nickname; the day page shows that nickname in
	 * name_tv.
	 */
	static void user(Context ctx, String nick) {
		UserInfo user = new UserInfo();
		user.setUserId("7");
		user.setNickName(nick);
		user.setHeadIcon("");
		DBManager.getInstance(ctx).saveOrUpdateUserInfo(user);
	}

	/**
	 * Stores one daily step total; the time is cut to its day start before saving, so any moment
	 * of a day lands on that day's row.
	 */
	static void steps(Context ctx, long day, int type, double value, double heat) {
		StepsInfo info = new StepsInfo();
		info.setStepTime(DateUtil.getDayStartTimer(day));
		info.setStepType(type);
		info.setStepValue(value);
		info.setStepHeat(heat);
		StepsInfo.saveOrUpdate(ctx, info);
	}

	// As GPSLoggerService starts and stops a session.
	static void session(Context ctx, long start, int type, double distance, double heat, int steps) {
		SportInfo info = new SportInfo();
		info.id = start;
		info.startDate = start;
		info.sportType = type;
		// The first save records only the start, as when a session begins.
		info.saveOrUpdate(ctx);
		// Reloads the stored row by its start time, so the second save updates that row with end,
		// distance, heat and steps instead of adding another.
		info = SportInfo.getSportInfoById(ctx, info.getSportId(ctx, start));
		info.endDate = start + 600000;
		info.sportDistance = distance;
		info.sportHeat = heat;
		info.sportSteps = steps;
		info.saveOrUpdate(ctx);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static PopupWindow openMenu(Activity a) {
		a.findViewById(R.id.share_btn).performClick();
		// performClick shows the menu at once, so the application shadow's latest PopupWindow is
		// the one just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	/**
	 * Clicks a view inside the popup's content, where the share targets and cancel_btn live.
	 */
	static void tap(PopupWindow menu, int id) {
		menu.getContentView().findViewById(id).performClick();
	}

	@Test
	public void dayPageShowsTheDaysFiguresFromTheHomeShareIcon() {
		// Opens the page as the home share icon does, with the current time under "date"; setup
		// runs it through create, start and resume.
		Intent home = new Intent(ctx, ScoreShareActivity.class).putExtra("date", com.solnonix.qzsport.utils.DateUtil.getCurrentTime());
		ActivityController<ScoreShareActivity> c = Robolectric.buildActivity(ScoreShareActivity.class, home).setup();
		ScoreShareActivity a = c.get();
		// 没有数据也没登录: 提示语代替成绩
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_tv).getVisibility());
		assertEquals("茄子君，今天的运动成果在这里！", text(a, R.id.tip_tv));
		assertEquals(View.GONE, a.findViewById(R.id.achieve_iv).getVisibility());

		user(ctx, "小明");
		steps(ctx, today, 0, 1200, 40);
		steps(ctx, today - 86400000L, 0, 800, 30);
		session(ctx, today + 60000, 1, 2000, 300, 0);
		session(ctx, today + 3600000, 2, 5000, 150, 0);
		session(ctx, today + 7200000, 0, 1500, 80, 2000);
		// The data is written after the page is up, so it only appears once pause and resume make
		// the page read the database again; without this the empty-state tip would remain.
		c.pause().resume();

		assertEquals("小明", text(a, R.id.name_tv));
		// Walk steps are today's step row plus the type-0 session's steps: 1200 + 2000 = 3200;
		// yesterday's 800 is left out.
		assertEquals("3200步", text(a, R.id.walk_tv));
		// Type 1's 2000 m shows as 2.0 km under run and type 2's 5000 m as 5.0 km under ride.
		assertEquals("2.0公里", text(a, R.id.run_tv));
		assertEquals("5.0公里", text(a, R.id.ride_tv));
		// Calories sum today's heat: 40 from steps plus 300 + 150 + 80 from the sessions = 570.
		assertEquals("570", text(a, R.id.cal_tv));
		assertEquals("81%", text(a, R.id.percent_tv));
		assertEquals("2", text(a, R.id.day_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.achieve_iv).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tip_tv).getVisibility());
	}

	/**
	 * Native graphics gives real bitmaps, so the page screenshot written for QQ can be decoded at
	 * the end.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareMenuSendsThePagePictureAndText() throws Exception {
		user(ctx, "小明");
		session(ctx, today + 60000, 1, 2000, 300, 0);
		// Clears earlier logs so the share entries below are read from index 0 of their tags.
		ShadowLog.clear();
		ActivityController<ScoreShareActivity> c = Robolectric.buildActivity(ScoreShareActivity.class).setup();
		ScoreShareActivity a = c.get();

		PopupWindow menu = openMenu(a);
		// trans_iv is shown while the menu is open and hidden again when cancel closes it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.trans_iv).getVisibility());
		tap(menu, R.id.cancel_btn);
		assertFalse(menu.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.trans_iv).getVisibility());

		tap(openMenu(a), R.id.wechat_iv);
		tap(openMenu(a), R.id.circle_iv);
		// Each WeChat share logs its scene, 0 for wechat_iv and 1 for circle_iv, then the
		// nickname, the heat label and the session's 300 heat.
		assertEquals("shared to scene 0: 小明" + a.getString(R.string.share_consume_heat) + "300", log("WeChat", 0));
		assertEquals("shared to scene 1: 小明" + a.getString(R.string.share_consume_heat) + "300", log("WeChat", 1));

		// 微博: 客户端接下分享, 请求只发一次 (不再走授权), 微博回到本页 (singleTop) 带来结果
		tap(openMenu(a), R.id.sina_iv);
		// A single Weibo log entry means the request went out once.
		assertEquals(1, ShadowLog.getLogsForTag("Weibo").size());
		// The activity the Weibo share started is handed back to the page as its new intent.
		Intent back = shadowOf(a).getNextStartedActivity();
		// 微博的界面盖住本页: 回来时先 onNewIntent 再 onResume (重新生成截图)
		c.pause().newIntent(back).resume();
		assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(log("Weibo", 0).startsWith("posted for YOUR_SINA_APP_KEY: 小明" + a.getString(R.string.share_walk_lab)));

		// QQ: 发送本页截图, 成功后关闭
		tap(openMenu(a), R.id.qq_iv);
		// The QQ share completes asynchronously; this polls up to 100 times at 50 ms, about 5 s,
		// running the main looper each round until the page finishes.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(a.isFinishing());
		// Pulls the screenshot path out of the QQ log entry and checks that the file decodes as an
		// image.
		Matcher png = Pattern.compile("imageLocalUrl=([^,}]*)").matcher(log("QQ", 0));
		assertTrue(png.find());
		assertNotNull(BitmapFactory.decodeFile(png.group(1)));
	}

	@Test
	public void failedOrCancelledSharesOnlyTellTheUser() {
		ScoreShareActivity a = Robolectric.buildActivity(ScoreShareActivity.class).setup().get();
		BaseResponse weibo = new BaseResponse();
		// A cancelled Weibo response shows share_cancel, a failed one share_fail.
		weibo.errCode = WBConstants.ErrorCode.ERR_CANCEL;
		a.onResponse(weibo);
		assertEquals(a.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
		weibo.errCode = WBConstants.ErrorCode.ERR_FAIL;
		a.onResponse(weibo);
		assertEquals(a.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
		// The QQ error toast appears only after the main looper runs what the listener posted.
		a.qZoneShareListener.onError(new UiError(-6, "network", null));
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
		// Unlike a successful QQ share, a failure leaves the page open.
		assertFalse(a.isFinishing());
	}

	/**
	 * Message of the i-th entry logged under the tag since the last clear; fails if there are
	 * fewer entries.
	 */
	static String log(String tag, int i) {
		return ShadowLog.getLogsForTag(tag).get(i).msg;
	}
}
