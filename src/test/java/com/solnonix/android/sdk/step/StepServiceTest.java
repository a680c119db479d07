/*
 * Drives StepService under Robolectric by feeding shadow sensor events, either raw accelerometer
 * samples or step-detector events. It checks live counts, stored day rows, the steps notification,
 * callbacks bound through Pedometer, and the sync and update actions sent as start commands. A
 * backend started once for the class by Phone.startBackend on the port of HttpApi.SERVER answers
 * registration, step upload and download, and the release file. Each test begins with the app's
 * singletons forgotten and ends with the database destroyed. The helpers event, shake and steps
 * feed the sensor, while await polls for background results and idles the main looper.
 */
package com.solnonix.android.sdk.step;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnonix.qzsport.Phone;
import com.solnonix.android.sdk.HttpApi;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.R;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.NotifyManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;

import com.solnonix.backend.BackendStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {
	private Application app;
	private SensorManager sensorManager;
	private Sensor sensor;

	private static BackendStandIn backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Version 7 here matches the /apk/7.apk requested in the update test, whose bytes must
		// equal Phone.APK.
		backend = Phone.startBackend(7);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// 单例保留着上一个测试的Context和数据库
		Phone.forgetSingletons();
	}

	@After
	public void tearDown() {
		DBManager.getInstance(app).destroy();
	}

	private StepService start(int sensorType) {
		// Only the step detector also needs the package manager to report the step-detector
		// feature; the accelerometer is just added as a sensor.
		if (sensorType == Sensor.TYPE_STEP_DETECTOR) {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
		}
		sensor = ShadowSensor.newInstance(sensorType);
		shadowOf(sensorManager).addSensor(sensor);
		// The service is created but not started, so onStartCommand runs only where a test calls
		// it.
		return Robolectric.buildService(StepService.class).create().get();
	}

	private void event(long ms, float... values) {
		// Sensor timestamps are in nanoseconds, so 20 ms becomes 20,000,000.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setTimestamp(ms * 1000000L).setValues(values).build());
	}

	/** 加速度计：重力加每秒f步、幅度a（m/s²）的起伏和一点抖动，ms毫秒一个采样，共s秒；返回结束时间 */
	private long shake(long start, int s, double f, double a, int ms) {
		// Seeding the noise with the start time makes every run of a test feed the same samples.
		Random jitter = new Random(start);
		// Samples run from start in steps of ms up to, but not including, the end, so 60 s at 200
		// ms gives 300 samples; returning the end lets the next call continue the same timeline.
		for (long t = start; t < start + s * 1000L; t += ms) {
			event(t, (float) (0.2 * jitter.nextGaussian()), (float) (0.2 * jitter.nextGaussian()),
					(float) (9.81 + a * Math.sin(2 * Math.PI * f * t / 1000) + 0.2 * jitter.nextGaussian()));
		}
		return start + s * 1000L;
	}

	/** 计步传感器的步子，间隔ms */
	private void steps(int count, long ms) {
		for (int i = 0; i < count; i++) {
			// The spacing between steps comes from advancing the main looper's clock by ms before
			// each event, while the event timestamp stays at 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			event(0, 1f);
		}
	}

	/** 等后台线程的结果，最多10秒 */
	private void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			// Idling the main looper each round runs the callbacks that background work posted
			// there; the final assertion fails the test if the condition still does not hold after
			// 10 seconds.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void accelerometerWalkBecomesTodaysStepsStoredRowAndNotification() {
		StepService service = start(Sensor.TYPE_ACCELEROMETER);
		// 10秒、每秒两步的走路
		for (int i = 0; i < 500; i++) {
			// 500 samples 20 ms apart span 10 s, and the 2 Hz sine over gravity gives 20 peaks;
			// the test accepts 15 to 20 live steps while expecting the stored walk row to hold 10.
			event(i * 20, 0f, 0f, (float) (9.8 + 4 * Math.sin(2 * Math.PI * 2 * i * 20 / 1000.0)));
		}
		assertTrue(service.getSteps() >= 15 && service.getSteps() <= 20);
		assertEquals(10, (int) DBManager.getInstance(app).getTodayWalkStepInfo().getStepValue());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotifyManager.NOTIFY_ID_STEPS_UPDATE);
		// The notification's remote views are inflated into a throwaway FrameLayout so that the
		// counter's text can be compared with the unit_steps format of the live count.
		TextView counter = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.steps_counter);
		assertEquals(String.format(app.getString(R.string.unit_steps), service.getSteps()), counter.getText().toString());
	}

	@Test
	public void accelerometerWalkIsCountedAtTheRegisteredRateFasterAndAfterARun() {
		StepService service = start(Sensor.TYPE_ACCELEROMETER);
		// 按登记的SENSOR_DELAY_NORMAL约200ms一个采样，每秒2步走60秒（从400ms起，采样出的步间隔先400后600ms）
		long end = shake(400, 60, 2, 2.5, 200);
		// 60 s at 2 steps per second is 120, with ±4 allowed.
		assertEquals(120, service.getSteps(), 4);
		// 50Hz，每秒1.5步
		end = shake(end, 60, 1.5, 2.5, 20);
		// 1.5 steps per second for 60 s adds 90, giving 210 ± 6.
		assertEquals(210, service.getSteps(), 6);
		// 跑40秒之后再走，每秒1.9步
		end = shake(end, 40, 2.8, 8, 20);
		int steps = service.getSteps();
		shake(end, 60, 1.9, 2.5, 20);
		assertEquals(114, service.getSteps() - steps, 4);
	}

	@Test
	public void fastPaceCountsAsRunning() {
		StepService service = start(Sensor.TYPE_STEP_DETECTOR);
		// 10 steps at 500 ms, 2 per second, then 20 at 250 ms, 4 per second.
		steps(10, 500);
		steps(20, 250);
		// 步频窗口为10步，第7步快步之后才超过3.2步每秒
		assertEquals(17, service.getSteps());
		// The 30 events split into 10 slow plus the first 7 fast ones counted as walking, 17, and
		// the remaining 13 fast ones counted as running.
		assertEquals(13, service.getRunSteps());
		assertTrue(service.getRunDistance() > 0);
		assertTrue(DBManager.getInstance(app).getTodayRunStepInfo().getStepValue() > 0);
	}

	@Test
	public void screenListenersGetLiveStepsAndSessionStepsReachTheSession() {
		StepService service = start(Sensor.TYPE_STEP_DETECTOR);
		final int[] got = { -1, -1 };
		Pedometer pedometer = new Pedometer();
		// 运动页在绑定完成前注册
		pedometer.registerSportStepsCallback((steps, speed, calories, time, distance) -> got[1] = steps);
		pedometer.registerStepsCallback((steps, speed, calories, time, distance) -> got[0] = steps);
		// The bind for StepService is answered with the service's own binder; connect, followed by
		// idling the main looper, delivers the connection to the pedometer.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StepService.class),
				new ComponentName(app, StepService.class), service.onBind(null));
		pedometer.connect(app);
		shadowOf(Looper.getMainLooper()).idle();
		steps(5, 500);
		assertEquals(5, got[0]);
		// The pedometer's calories before the session, kept for the heat check at the end.
		float calories = service.getCalories();

		SportInfo run = new SportInfo();
		run.id = 1000L;
		run.sportType = 1;
		run.startDate = System.currentTimeMillis();
		run.sportHeat = 30;
		run.saveOrUpdate(app);
		// With logging state 1 and the current sport id set, the next steps go to the session
		// callback and the SportInfo row, while the plain step count stays at 5.
		SharedPreferenceUtil.setLoggingState(app, 1);
		pedometer.setCurrentSportId(run.id);
		steps(10, 500);
		assertEquals(10, got[1]);
		assertEquals(5, got[0]);
		assertEquals(10, SportInfo.getSportInfoById(app, run.id).sportSteps);
		// 当天热量是计步的加运动的：运动中的步子不再算进计步
		service.flush();
		long now = System.currentTimeMillis();
		assertEquals(calories + 30, DBManager.getInstance(app).queryOneDayAllHeat(app,
				DateUtil.getDayStartTimer(now), DateUtil.getDayEndTimer(now)), 0.01);
	}

	@Test
	public void manualSyncUploadsStepsAndWifiSchedulesTheRepeatAsServiceCommand() throws Exception {
		// Clearing NetManager's static instance makes getInstance build a new one with this test's
		// app.
		ReflectionHelpers.setStaticField(NetManager.class, "instance", null);
		final String[] user = new String[1];
		NetManager.getInstance(app).doRegister("13900000005", "pw", "跑者", new OnResponseListener<String>() {
			public void onComplete(boolean ok, String data, int code, String msg) {
				user[0] = data;
			}

			public void onInternError(int code, String msg) {
			}
		});
		await(() -> user[0] != null);
		String userId = new JSONObject(user[0]).getString("userId");
		// The token is sha of the user id followed by md5 of the password, with expire time 0.
		SharedPreferenceUtil.setUserTokenAndExpireTime(app, EncryptUtil.sha(userId + EncryptUtil.md5("pw")), 0);
		SharedPreferenceUtil.setUserId(app, userId);
		StepService service = start(Sensor.TYPE_STEP_DETECTOR);
		steps(10, 500);

		// sync_auto false marks this sync as started by hand; the first wait is for the backup
		// notification to show its finished text.
		service.onStartCommand(new Intent("com.solnonix.qzsport.action_start_sync_sport_data").putExtra("sync_auto", false), 0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String finished = app.getString(R.string.notify_msg_backup_finsh);
		await(() -> {
			Notification notice = shadowOf(manager).getNotification(NotifyManager.NOTIFY_ID_START_BACKUP);
			return notice != null && finished.equals(shadowOf(notice).getContentText());
		});
		// 完成通知两秒后取消，同步随之结束
		await(() -> shadowOf(manager).getNotification(NotifyManager.NOTIFY_ID_START_BACKUP) == null);
		long backup = SharedPreferenceUtil.getLastBackupDataTime(app);
		// Deleting all local rows and then downloading from time 0 to now gives back 10 walk steps
		// only if the upload reached the server.
		DBManager.getInstance(app).deleteAll();
		assertTrue(DBManager.getInstance(app).downloadServerStepData(0, System.currentTimeMillis(), null));
		assertEquals(10, (int) DBManager.getInstance(app).getTodayWalkStepInfo().getStepValue());

		// After Wi-Fi is enabled and 10 s of looper time pass, the next alarm must be a service
		// PendingIntent carrying the sync action, and the last backup time must change again.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		PendingIntent repeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation;
		assertTrue(shadowOf(repeat).isServiceIntent());
		assertEquals("com.solnonix.qzsport.action_start_sync_sport_data", shadowOf(repeat).getSavedIntent().getAction());
		await(() -> SharedPreferenceUtil.getLastBackupDataTime(app) != backup);
	}

	@Test
	public void updateDownloadHandsTheApkToTheInstaller() throws Exception {
		StepService service = start(Sensor.TYPE_STEP_DETECTOR);
		service.onStartCommand(new Intent("com.solnonix.qzsport.action_down_app_data")
				.putExtra("apkUrl", HttpApi.SERVER + "/apk/7.apk").putExtra("apkName", "7.apk"), 0, 1);
		// The download runs in the background; the wait ends once an activity start appears, and
		// the install intent must point at a file holding the release bytes.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Phone.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
