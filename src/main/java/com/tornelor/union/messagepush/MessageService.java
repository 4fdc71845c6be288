/*
 * Service that only logs its create, start and destroy callbacks. It refuses binding by returning
 * null from onBind and holds no messaging logic of its own.
 */
package com.tornelor.union.messagepush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageService extends Service {
	
	public static final String TAG = "MessageService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "MessageService Start");		
		super.onStart(intent, startId);
	}

	
	@Override
	public void onCreate() {
		Log.d(TAG, "MessageService Create");	
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "MessageService onDestroy");	
		super.onDestroy();
	}
}
