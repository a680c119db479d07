/*
 * Tests the run result map screen: progress against a time target, and sharing the map to Weibo,
 * WeChat and QQ. Each session is saved through SportInfo, the screen is opened by sport id, and
 * until() waits for it to fill in. Each share needs draw() to redraw the window before the
 * screenshot is handed over. The tests then read what each target received: the Weibo request from
 * a reflected field, the WeChat log line, and the PNG file named in the QQ log.
 */
package com.solnonix.qzsport.ui;

import static com.solnonix.qzsport.ui.ScoreShareActivityTest.log;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.LocationInfo;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GpsAnalysisMapActivityTest {
	/**
	 * The Phone's application serves as the context for saving sessions and building screens.
	 */
	private final Context ctx = new Phone().app;

	@After
	public void tearDown() {
		DBManager.getInstance(ctx).destroy();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time, then
	 * fails if the condition still does not hold.
	 */
	private static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The screen redraws the map, and the map hands over its screenshot. */
	private static void draw(Activity a) {
		View screen = a.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, so the window must already be laid
		// out.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void timeTargetProgressIsElapsedMinutesOverTargetSeconds() throws Exception {
		long start = System.currentTimeMillis() - 3600000;
		SportInfo walk = new SportInfo();
		walk.id = start;
		walk.startDate = start;
		// A 15-minute walk against a 1800 s target: 15 / (1800 / 60) = 50%.
		walk.endDate = start + 900000;
		walk.detailType = 2;
		walk.targetValue = "1800";
		walk.saveOrUpdate(ctx);
		Intent stop = new Intent(ctx, GpsAnalysisMapActivity.class).putExtra(Prefs.EXTRA_KEY_SPORT_ID, start);
		final GpsAnalysisMapActivity a = Robolectric.buildActivity(GpsAnalysisMapActivity.class, stop).setup().get();
		// The distance text is filled only once the session is loaded.
		until(() -> text(a, R.id.distance_tv).length() > 0);
		// The replace strips the text before the percentage, so only "50%" is compared.
		assertEquals("50%", text(a, R.id.process_tv).replaceAll(".*?([0-9.]+%)", "$1"));
	}

	@Test
	public void mapShareSendsTheMapWithItsFigures() throws Exception {
		long start = System.currentTimeMillis() - 1800000;
		SportInfo run = new SportInfo();
		run.id = start;
		run.startDate = start;
		// 1500000 ms is a 25-minute run.
		run.endDate = start + 1500000;
		run.sportType = 1;
		run.detailType = 1;
		// A 5000 m target with 4000 m covered gives 80%, and a distance shown as "4".
		run.targetValue = "5000";
		run.sportDistance = 4000;
		run.sportHeat = 260;
		run.sportSpeed = 2.5;
		run.locations = new ArrayList<LocationInfo>();
		for (int i = 0; i < 6; i++) {
			LocationInfo p = new LocationInfo();
			// Six points 0.001° apart along one longitude.
			p.lan = String.valueOf(30.25 + i * 0.001);
			p.lon = "120.15";
			run.locations.add(p);
		}
		run.saveOrUpdate(ctx);
		// Clears the log, so the Weibo, WeChat and QQ entries read below come from this test.
		ShadowLog.clear();
		Intent stop = new Intent(ctx, GpsAnalysisMapActivity.class).putExtra(Prefs.EXTRA_KEY_SPORT_ID, start);
		final GpsAnalysisMapActivity a = Robolectric.buildActivity(GpsAnalysisMapActivity.class, stop).setup().get();
		until(() -> text(a, R.id.distance_tv).length() > 0);
		assertEquals("4", text(a, R.id.distance_tv));
		assertEquals("80%", text(a, R.id.process_tv).replaceAll(".*?([0-9.]+%)", "$1"));

		View map = a.findViewById(R.id.mapView);
		// 先分享到微博(微博客户端在): 截图后只发一次, 带地图截图
		a.findViewById(R.id.right_iv).performClick();
		// The newest popup window is the share menu; it is reused for the WeChat and QQ shares
		// below.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.sina_iv).performClick();
		draw(a);
		until(() -> !ShadowLog.getLogsForTag("Weibo").isEmpty());
		// Exactly one Weibo entry: the share was sent once.
		assertEquals(1, ShadowLog.getLogsForTag("Weibo").size());
		// Reads the last request held by the Weibo API object; its image must be exactly the map
		// view's size.
		SendMultiMessageToWeiboRequest post = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mWeiboShareAPI"), "lastTaken");
		Bitmap pic = ((ImageObject) post.multiMessage.mediaObject).bitmap;
		assertEquals(map.getWidth() + "x" + map.getHeight(), pic.getWidth() + "x" + pic.getHeight());

		a.findViewById(R.id.right_iv).performClick();
		menu.getContentView().findViewById(R.id.wechat_iv).performClick();
		draw(a);
		until(() -> !ShadowLog.getLogsForTag("WeChat").isEmpty());
		// WeChat chat (scene 0) gets the text built from 4000 m, shown as 4.0 km.
		assertEquals("shared to scene 0: 你今天跑了4.0 km", log("WeChat", 0));

		// QQ 发送自己的截图(地图大小, 底部是成绩面板)
		a.findViewById(R.id.right_iv).performClick();
		menu.getContentView().findViewById(R.id.qq_iv).performClick();
		draw(a);
		// 主线程只跑到截图交给 QQ 为止, 免得分享成功时删掉截图
		boolean shot = false;
		// shot turns true once a CROP_SUCCESS message is queued, and the loop keeps going until
		// that message has left the queue. The cap is 1000 tasks.
		for (int i = 0; i < 1000 && (!shot || a.handler.hasMessages(a.CROP_SUCCESS)); i++) {
			shot |= a.handler.hasMessages(a.CROP_SUCCESS);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Waits up to 100 × 50 ms for the QQ entry to be logged.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("QQ").isEmpty(); i++) {
			Thread.sleep(50);
		}
		// Takes the local path of the PNG whose name contains "capture" from the imageLocalUrl
		// logged for QQ.
		Matcher png = Pattern.compile("imageLocalUrl=([^,}]*capture[^,}]*png)").matcher(log("QQ", 0));
		assertTrue(png.find());
		byte[] file = Files.readAllBytes(Paths.get(png.group(1)));
		Bitmap sent = BitmapFactory.decodeByteArray(file, 0, file.length);
		// The decoded file must match the map view's width and height.
		assertEquals(map.getWidth() + "x" + map.getHeight(), sent.getWidth() + "x" + sent.getHeight());
		// Running the remaining main-looper work completes the share, which then toasts success.
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}
}
