// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push server here;
// stopPush and resumePush keep the push state in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";

	/** Start-up: no push server here; notes the start and the kept push state in the log. */
	public static void init(Context context) {
		boolean stopped = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("stopped", false);
		Log.i("JPush", "started" + (stopped ? ", push stopped" : ""));
	}

	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", stopped).commit();
		Log.i("JPush", stopped ? "push stopped" : "push resumed");
	}
}
