/*
 * Receives the push alarms set by MessagePushModel and turns them into status-bar notifications.
 * Nothing is shown while this app's task is on top of the screen. Weekly messages are shown only
 * on their matching weekday, and other types are shown each time the alarm fires.
 */
package com.tornelor.union.messagepush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tornelor.union.R;

import java.util.Calendar;
import java.util.List;

public class MessageReceiver extends BroadcastReceiver {
	
	public static final String TAG = "MessageReceiver";
	/**
	 * Must match the action in the manifest's receiver filter; MessagePushModel builds its alarm
	 * intents with this value.
	 */
	public static final String MESSAGE_PUSH_ALARM  = "com.sbzh.union.core.messagepush.MESSAGE_PUSH_ALARM";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String title  = intent.getStringExtra("title");

		Log.d(TAG, "Receive a message! title=" + title + ", ct = " + context.getPackageName());
		
		// Pushes are dropped while the app's own activity is in front.
		if (isTopActivity(context)) {
			Log.d(TAG, "app is running");
		} else {
			if (MessagePushModel.instance().getActionName().equals(intent.getAction())) {
				int messageType = intent.getIntExtra("type", 0);
				long time = System.currentTimeMillis();
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(time);

				// Both times are minutes since midnight; for example, 8:30 gives 510. A difference
				// over 5 minutes is only logged, and the notification still goes out.
				int time1 = intent.getIntExtra("hour", 0) * 60 + intent.getIntExtra("min", 0);
				int time2 = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);

				if (Math.abs(time1 - time2) > 5) {
					Log.d(TAG, "误差超过5min");
				}

				if (messageType == MessageInfo.WeekEvent) {
					// The stored day is shifted by one to match Calendar.DAY_OF_WEEK, where Sunday
					// is 1: day 0 matches Sunday and day 6 matches Saturday.
					int enterDay = intent.getIntExtra("day", 0) + 1;
					int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK);
					if (enterDay == currentDay) {
						notification(intent.getIntExtra("id", 0), context, intent.getStringExtra("title"),
								intent.getStringExtra("content"));
					}
				} else {
					notification(intent.getIntExtra("id", 0), context, intent.getStringExtra("title"),
							intent.getStringExtra("content"));
				}

			}
		}
	}
	
	/**
	 * 判断程序是否在运行
	 */
	protected boolean isTopActivity(Context ct) {
		String pkgname = ct.getPackageName();
		ActivityManager activityManager = (ActivityManager) ct
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task only, the one at the top, and compares its package with this app's
		// package.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (pkgname.equals(tasksInfo.get(0).topActivity.getPackageName()))
				return true;
		}
		return false;
	}
	
	/**
	 * 实现消息推送 
	 */
	private void notification(int id, Context ct, String title, String content) {
		try {
			Log.d(TAG, "MessageReceiver notification");
			NotificationManager manager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.app_icon, content,
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Tapping the notification opens the app's launch activity, bringing an existing task
			// to the front.
			Intent intent = ct.getPackageManager().getLaunchIntentForPackage(ct.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(ct.getApplicationContext(), 0,
					intent, 0);
			notification.setLatestEventInfo(ct.getApplicationContext(), title, content, pi);
			// The message id is the notification id, so a later push with the same id replaces the
			// earlier notification.
			manager.notify(id, notification);
		} catch (Exception e) {
			Log.d(TAG, "notification exception! " + e.getMessage());
		}
	}
	
}
