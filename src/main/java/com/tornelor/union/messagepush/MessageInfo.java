package com.tornelor.union.messagepush;

import java.util.Calendar;

/**
 * One row of the message push template: id, title, type, system, content, day, hour, min.
 */
public class MessageInfo {

	// values of the template's type column
	public static final int EveryDayEvent = 1;
	public static final int WeekEvent = 2;
	public static final int SystemEvent = 3;

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private int id;
	private String title;
	private int type;
	private int system;
	private String content;
	// 0 is Sunday, so day + 1 is Calendar.DAY_OF_WEEK
	private int day;
	private int hour;
	private int min;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getSystem() { return system; }
	public void setSystem(int system) { this.system = system; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getMin() { return min; }
	public void setMin(int min) { this.min = min; }

	/**
	 * The next moment at hour:min from now on: today or tomorrow for an every-day message, the
	 * next day + 1 weekday for a weekly one.
	 */
	public long getNextTime() {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (type == WeekEvent) {
			int days = (day + 1 - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			calendar.add(Calendar.DAY_OF_MONTH, days);
		}
		while (calendar.getTimeInMillis() < now) {
			calendar.add(Calendar.DAY_OF_MONTH, type == WeekEvent ? 7 : 1);
		}
		return calendar.getTimeInMillis();
	}

	public long getRepeatTime() {
		return type == WeekEvent ? 7 * ONE_DAY : ONE_DAY;
	}
}
