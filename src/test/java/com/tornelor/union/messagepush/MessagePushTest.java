/*
 * Checks the message-push module against a clock fixed before each test at Wednesday 10:00. It
 * covers starting, closing and reopening the push schedule, scheduling at boot, one-shot system
 * messages, when the receiver posts a notification, and MessageInfo's next trigger times. Alarms
 * are read back from Robolectric's AlarmManager shadow and matched to messages by their
 * PendingIntent request code. Notifications are read from the NotificationManager shadow under id
 * 7. MessagePushModel is reached through instance(), and the scheduling tests call startService
 * before closing, adding or reopening.
 */
package com.tornelor.union.messagepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tornelor.union.GameTestBase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

// instrumented, so that the push code reads the test's clock
@Config(instrumentedPackages = "com.tornelor.union.messagepush")
public class MessagePushTest extends GameTestBase {
	/**
	 * Milliseconds in a day, 86,400,000; weekly alarms are expected to repeat every 7 * DAY.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Context app;

	/** Wednesday 2026-12-16 10:00 local time. */
	private static long at(int dayOfMonth, int hour, int min) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field that set() leaves alone, seconds and milliseconds included,
		// so the results compare exactly with alarm trigger times; without it they would carry the
		// current time's seconds.
		calendar.clear();
		calendar.set(2026, Calendar.DECEMBER, dayOfMonth, hour, min);
		return calendar.getTimeInMillis();
	}

	@Before
	public void wednesdayMorning() {
		app = RuntimeEnvironment.getApplication();
		// Every expected time below is relative to this clock: day 16 is the Wednesday, 19 the
		// Saturday, 20 the Sunday and 23 the following Wednesday.
		SystemClock.setCurrentTimeMillis(at(16, 10, 0));
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Finds the alarm whose PendingIntent was made with the given request code, which these tests
	 * treat as the message id; gives null when no such alarm is scheduled.
	 */
	private ScheduledAlarm alarmFor(int id) {
		for (ScheduledAlarm alarm : alarms())
			if (shadowOf(alarm.operation).getRequestCode() == id)
				return alarm;
		return null;
	}

	@Test
	public void startSchedulesEveryDayAndWeeklyRowsOnly() {
		MessagePushModel.instance().startService(app);
		// Four alarms are expected. Id 1 fires at 12:00 the same day, two hours ahead, and repeats
		// daily; id 3 waits for Saturday 20:00 and repeats weekly; id 5 gets none.
		assertEquals(4, alarms().size());
		assertEquals(at(16, 12, 0), alarmFor(1).triggerAtTime);
		assertEquals(DAY, alarmFor(1).interval);
		assertEquals(at(19, 20, 0), alarmFor(3).triggerAtTime);
		assertEquals(7 * DAY, alarmFor(3).interval);
		// the receiver needs the type and day to hold a weekly message to its day
		Intent weekly = shadowOf(alarmFor(3).operation).getSavedIntent();
		assertTrue(weekly.hasExtra("type") && weekly.hasExtra("day"));
		assertNull(alarmFor(5));
	}

	@Test
	public void closeCancelsAndOpenRestores() {
		MessagePushModel push = MessagePushModel.instance();
		push.startService(app);
		push.closeMessagePush();
		assertEquals(0, alarms().size());
		// A system message added while push is closed schedules nothing.
		push.addSystemMessage(1, 60000, true);
		assertEquals(0, alarms().size());
		push.openMessagePush();
		// Reopening brings back only the four regular alarms; the system message added while
		// closed does not return.
		assertEquals(4, alarms().size());
	}

	@Test
	public void systemMessageIsOneShot() {
		MessagePushModel push = MessagePushModel.instance();
		push.startService(app);
		push.addSystemMessage(2, 60000, true);
		// Only one of these two calls adds an alarm, so four become five. It is found under
		// request code 6, 60000 ms after 10:00, so at 10:01, with interval 0, meaning it does not
		// repeat.
		push.addSystemMessage(9, 60000, true);
		assertEquals(5, alarms().size());
		assertEquals(at(16, 10, 1), alarmFor(6).triggerAtTime);
		assertEquals(0, alarmFor(6).interval);
	}

	@Test
	public void bootSchedulesTheMessages() {
		// A boot broadcast alone, with no startService call, is expected to produce the same four
		// alarms.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(4, alarms().size());
	}

	/**
	 * Builds a message intent that always carries id 7, a fixed title and text, and a 10:00 time;
	 * only the action, type and day vary.
	 */
	private static Intent message(String action, int type, int day) {
		return new Intent(action).putExtra("id", 7).putExtra("title", "标题").putExtra("content", "内容")
			.putExtra("type", type).putExtra("day", day).putExtra("hour", 10).putExtra("min", 0);
	}

	/**
	 * The notification posted under id 7, the id every message() carries, or null if none was
	 * posted.
	 */
	private Notification notified() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
	}

	@Test
	public void receiverNotifiesWhenTheGameIsNotOnTop() {
		String action = MessagePushModel.instance().getActionName();
		// A foreign action, and a weekly message for day 1 while the clock says Wednesday (day 3),
		// must both post nothing; the matching day-3 message then posts its title and text.
		new MessageReceiver().onReceive(app, message("other.action", MessageInfo.EveryDayEvent, 0));
		new MessageReceiver().onReceive(app, message(action, MessageInfo.WeekEvent, 1));
		assertNull(notified());
		new MessageReceiver().onReceive(app, message(action, MessageInfo.WeekEvent, 3));
		assertEquals("标题", notified().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("内容", notified().extras.getString(Notification.EXTRA_TEXT));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The earlier notification is cancelled first, or assertNull below would fail on it. The
		// game's main activity is then made the top task, so even an every-day message is expected
		// to post nothing.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, "com.tornelor.union.fnsdk.FNSdkMainActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		new MessageReceiver().onReceive(app, message(action, MessageInfo.EveryDayEvent, 0));
		assertNull(notified());
	}

	@Test
	public void nextTimeRules() {
		// The clock is at Wednesday 10:00. Daily at 9 has passed, so the next time is tomorrow.
		// Daily at 10 equals now and still counts as today. Weekly day 0 is the coming Sunday. Day
		// 3 at 9 has passed, so it moves a week on, and day 3 at 11 is later today.
		MessageInfo info = new MessageInfo();
		info.setType(MessageInfo.EveryDayEvent);
		info.setHour(9);
		assertEquals(at(17, 9, 0), info.getNextTime());
		info.setHour(10);
		assertEquals(at(16, 10, 0), info.getNextTime());
		info.setType(MessageInfo.WeekEvent);
		info.setDay(0);
		assertEquals(at(20, 10, 0), info.getNextTime());
		info.setDay(3);
		info.setHour(9);
		assertEquals(at(23, 9, 0), info.getNextTime());
		info.setHour(11);
		assertEquals(at(16, 11, 0), info.getNextTime());
	}

	@Test
	public void serviceStartsAndStops() {
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class);
		// create, startCommand and destroy are expected to log exactly three lines under
		// MessageService.TAG.
		service.create().startCommand(0, 1).destroy();
		assertEquals(3, ShadowLog.getLogsForTag(MessageService.TAG).size());
	}
}
