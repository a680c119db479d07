package com.solnonix.qzsport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solnonix.android.sdk.HttpApi;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.step.StepService;
import com.solnonix.backend.BackendStandIn;
import com.solnonix.qzsport.gpstracker.GPSLoggerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

/** Plays the phone's part under Robolectric: runs the app's services, binds them, follows started screens. */
public class Phone {

	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<StepService> stepService;
	public final ServiceController<GPSLoggerService> gpsService;

	/** The app's singletons keep the context they were first given: each test's app starts without them. */
	private static final String[] SINGLETONS = { "com.solnonix.android.sdk.NetManager",
			"com.solnonix.android.sdk.db.DBManager", "com.solnonix.android.sdk.db.StepsInfoDbManage",
			"com.solnonix.android.sdk.db.TargetHeatInfoDbManager", "com.solnonix.android.sdk.utils.NotifyManager",
			"com.solnonix.qzsport.utils.NotifyManager", "com.solnonix.qzsport.utils.TTSHelper",
			"com.solnonix.android.sdk.step.Pedometer", "main.java.com.pajk.sns.SNSController",
			"main.java.com.pajk.sns.qq.QQController", "main.java.com.pajk.sns.weixin.WeiXinController" };

	/** The release the backend stand-in of the tests offers. */
	public static final byte[] APK = { 'P', 'K', 3, 4 };

	/**
	 * Sets each listed class's static fields of its own type to null. A class that cannot be
	 * loaded throws IllegalStateException.
	 */
	public static void forgetSingletons() {
		try {
			for (String name : SINGLETONS) {
				Class<?> cls = Class.forName(name);
				for (Field field : cls.getDeclaredFields()) {
					// Only fields typed as the class itself are cleared; other statics keep their
					// values.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Called after the fields are cleared, so the manager destroyed is one built for the
		// current application.
		DBManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	/** The backend stand-in on the tests' reserved loopback port, offering APK as the given version. */
	public static BackendStandIn startBackend(int versionCode) throws IOException {
		File apk = File.createTempFile("release", ".apk");
		Files.write(apk.toPath(), APK);
		BackendStandIn backend = new BackendStandIn(versionCode, "新版本", apk);
		// Listens on the loopback address at the port of HttpApi.SERVER, where the app sends its
		// requests.
		backend.start("127.0.0.1", URI.create(HttpApi.SERVER).getPort());
		return backend;
	}

	public Phone() {
		forgetSingletons();
		stepService = Robolectric.buildService(StepService.class).create();
		gpsService = Robolectric.buildService(GPSLoggerService.class).create();
		// Binds made with an intent equal to these receive the created service's binder.
		bind(new Intent(app, StepService.class), stepService.get());
		bind(new Intent("com.solnonix.qzsport.gpstracker.action.GPSLoggerService").setPackage(app.getPackageName()),
				gpsService.get());
	}

	private void bind(Intent intent, Service service) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
	}

	/** Hands every intent the app started for a service to that service; the main looper runs for the given time. */
	public void run(Duration time) {
		// Idles first so that timers due in that time can start services before the queue is
		// drained.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Intent intent;
		// Services started while a command is handled join the queue and are handled in the same
		// call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// An intent without a component is routed by its action alone.
			String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
			if (cls.equals(StepService.class.getName()) || intent.getAction() != null
					&& intent.getAction().startsWith("com.solnonix.qzsport.action_")) {
				stepService.withIntent(intent).startCommand(0, 1);
			} else {
				// Everything not matched above goes to the GPS service.
				gpsService.withIntent(intent).startCommand(0, 1);
			}
		}
		// Runs what the commands posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the app started last, created and shown; null when it started none. */
	public Activity next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		if (intent.getComponent() == null) {
			// An implicit intent is resolved through the package manager to the activity that
			// handles it.
			intent.setComponent(intent.resolveActivity(app.getPackageManager()));
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() creates, starts, resumes and shows the screen.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
