package com.solnonix.qzsport;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses a service intent without component or package only for apps that target
 * API 21 or later; this app targets 19, so its implicit starts (sync, download, update actions)
 * go through as on a phone, and Phone hands them to the service. Robolectric refuses them always.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Targets of 21 and up keep Robolectric's check, which refuses the intent.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			// Older targets only get a warning logged, and the start goes ahead.
			Log.w("ImplicitServiceIntents", "implicit service intent: " + service);
		}
	}
}
