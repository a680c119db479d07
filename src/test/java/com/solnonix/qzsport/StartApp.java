package com.solnonix.qzsport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the app on Robolectric, its host here. Launches the launcher activity as the phone's
 * launcher would, runs the services it starts or binds, lets the splash pass, prints the screen
 * that shows and saves it to target/start.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		// The launch intent names whatever activity the manifest marks as launcher, so no class is
		// written here.
		Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		// At most five screen hand-overs, each given two seconds of app time; the chain stops at
		// the first screen that starts nothing further.
		for (int i = 0; i < 5; i++) {
			phone.run(Duration.ofSeconds(2));
			Activity next = phone.next();
			if (next == null) {
				break;
			}
			screen = next;
		}
		phone.run(Duration.ofSeconds(1));
		System.out.println("Showing: " + screen.getClass().getName());
		View view = screen.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1×1, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create directories.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
