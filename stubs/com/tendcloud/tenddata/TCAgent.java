// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): each event is
// written to the log; nothing is sent anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

	/** Start-up: nothing to connect to here; notes the start in the log. */
	public static void init(Context context) {
		Log.i("TCAgent", "started for " + context.getPackageName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i("TCAgent", "event " + eventId + " / " + label);
	}
}
