/*
 * Turns every broadcast it receives, whatever its action or extras, into one
 * notifyAlarmTimeReached call on the NotifyManager singleton.
 */
package com.solnonix.qzsport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonix.qzsport.utils.NotifyManager;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		NotifyManager.getInstance(context).notifyAlarmTimeReached();
	}

}
