/*
 * When it receives its broadcast, which it logs as boot complete, it reruns MessagePushModel setup
 * with the application context so the push alarms are scheduled again.
 */
package com.tornelor.union.messagepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	public static final String TAG = "BootReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Receive Boot Complete");
		MessagePushModel.instance().startService(context.getApplicationContext());
	}
}
