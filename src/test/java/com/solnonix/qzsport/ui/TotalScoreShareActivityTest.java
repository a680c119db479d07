/*
 * Seeds a user name, step records and sessions through ScoreShareActivityTest's helpers, then
 * checks TotalScoreShareActivity's greeting, totals across both days, active day count and percent
 * line. It then shares twice. The Weibo share must log exactly one request. The QQ share must save
 * a PNG that matches, pixel by pixel, the page redrawn here, after which the page finishes.
 */
package com.solnonix.qzsport.ui;

import static com.solnonix.qzsport.ui.ScoreShareActivityTest.log;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.openMenu;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.session;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.steps;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.tap;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.text;
import static com.solnonix.qzsport.ui.ScoreShareActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TotalScoreShareActivityTest {
	private final Context ctx = new Phone().app;

	@After
	public void tearDown() {
		DBManager.getInstance(ctx).destroy();
	}

	@Test
	public void totalScorePageShowsAllTimeFiguresAndSharesThem() throws Exception {
		user(ctx, "小明");
		TotalScoreShareActivity a = Robolectric.buildActivity(TotalScoreShareActivity.class).setup().get();
		assertEquals("小明，今天的运动成果在这里！", text(a, R.id.tip_tv));

		long today = DateUtil.getDayStartTimer(System.currentTimeMillis());
		steps(ctx, today, 0, 1200, 40);
		steps(ctx, today, 1, 500, 30);
		steps(ctx, today - 86400000L, 0, 800, 30);
		session(ctx, today + 60000, 1, 2000, 300, 0);
		session(ctx, today + 3600000, 2, 5000, 150, 0);
		// Clears earlier log lines so the Weibo and QQ checks below see only what this page logs;
		// the activity is rebuilt so it reads the newly seeded rows.
		ShadowLog.clear();
		a = Robolectric.buildActivity(TotalScoreShareActivity.class).setup().get();
		// The totals add both days and both record kinds: walk 1200 + 800 = 2000; run_tv 500 +
		// 2000 = 2500, shown as 2.5公里; calories 40 + 30 + 30 + 300 + 150 = 550.
		assertEquals("2000步", text(a, R.id.walk_tv));
		assertEquals("2.5公里", text(a, R.id.run_tv));
		assertEquals("5.0公里", text(a, R.id.ride_tv));
		assertEquals("550", text(a, R.id.cal_tv));
		assertEquals("2", text(a, R.id.day_tv));
		// 2天 0.2, 550千卡 0.3
		assertEquals("6%", text(a, R.id.percent_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tip_ll).getVisibility());

		// 微博客户端接下分享: 请求只发一次, 不再走授权
		tap(openMenu(a), R.id.sina_iv);
		assertEquals(1, ShadowLog.getLogsForTag("Weibo").size());

		// 分享到QQ的截图就是页面所显示的
		tap(openMenu(a), R.id.qq_iv);
		// The QQ log line arrives asynchronously, so this polls for at most 100 × 50 ms, five
		// seconds in all.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("QQ").isEmpty(); i++) {
			Thread.sleep(50);
		}
		Matcher png = Pattern.compile("imageLocalUrl=([^,}]*)").matcher(log("QQ", 0));
		assertTrue(png.find());
		byte[] file = Files.readAllBytes(Paths.get(png.group(1)));
		Bitmap shared = BitmapFactory.decodeByteArray(file, 0, file.length);
		View page = a.findViewById(R.id.content_ll);
		// UNSPECIFIED in both directions lets the page take its natural size, which the shared
		// image must match exactly.
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		page.measure(any, any);
		page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
		Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shown));
		// 截图是16位色(页面不透明), 允许每个颜色分量差一点
		int w = shown.getWidth(), h = shown.getHeight();
		assertEquals(w + "x" + h, shared.getWidth() + "x" + shared.getHeight());
		int[] want = new int[w * h], got = new int[w * h];
		shown.getPixels(want, 0, w, 0, 0, w, h);
		shared.getPixels(got, 0, w, 0, 0, w, h);
		for (int i = 0; i < want.length; i++) {
			// Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared, and each channel
			// may differ by up to 8.
			for (int shift = 0; shift < 24; shift += 8) {
				assertEquals(want[i] >> shift & 0xff, got[i] >> shift & 0xff, 8);
			}
		}
		// Runs the posted main-thread work; only after that must the share have finished the page.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}
}
