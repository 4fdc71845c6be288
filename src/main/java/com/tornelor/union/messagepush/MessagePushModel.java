/*
 * Schedules local push notifications as AlarmManager broadcasts handled by MessageReceiver.
 * startService must run first: it sets _context and the template directory that every later call
 * uses. Messages are parsed once from a template file into _messageList and then kept. An on/off
 * flag in SharedPreferences decides whether updateMessagePush sets repeating alarms or cancels
 * them. addSystemMessage adds one-shot alarms for system-type messages.
 */
package com.tornelor.union.messagepush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MessagePushModel {

	public static final String TAG = "MessagePushModel";
	
	private static MessagePushModel _instance;
	/**
	 * Set only by startService; prefers the current Unity activity over the passed context.
	 */
	private Context _context		= null;
	
	/**
	 * Base name of the template; readMessageList adds ".assetbundle" or ".csv".
	 */
	private String _templateFileName= "t_message_push_template";
	private String _filesPath		= "";
	
	/**
	 * Loaded lazily by updateMessagePush or addSystemMessage and never reloaded afterwards.
	 */
	private ArrayList<MessageInfo> _messageList;
	
	public static MessagePushModel instance(){
		if(_instance == null){
			_instance = new MessagePushModel();
		}
		return _instance;
	}
	
	/**
	 * MessageReceiver only acts on intents whose action equals this string, so the manifest's
	 * receiver filter must name the same action.
	 */
	public String getActionName() {
		return MessageReceiver.MESSAGE_PUSH_ALARM;
	}
	
	/**
	 * 初始化消息推送状态
	 */
	public void startService(Context ct) {
		Log.d(TAG, "MessageModel Start Service");
		
		if(UnityPlayer.currentActivity != null)
			_context = UnityPlayer.currentActivity;
		else
			_context = ct;
		
		if(null != ct){
			// getExternalFilesDir can return null, for example when external storage is
			// unavailable, so internal storage is the fallback.
			File extFilesDir = ct.getExternalFilesDir(null);
			if(null != extFilesDir)
				_filesPath = extFilesDir.getAbsolutePath();
			else
				_filesPath = ct.getFilesDir().getAbsolutePath();
		}
		
		updateMessagePush();
	}
	
	/**
	 * 消息推送开启
	 */
	public void openMessagePush()
	{
		Log.d(TAG, "openMessagePush");
		setMessagePushState(true);
		updateMessagePush();
	}
	
	/**
	 * 关闭消息推送
	 */
	public void closeMessagePush() 
	{
		// Only writes the flag and reschedules when pushes are open; openMessagePush always does
		// both.
		if(isOpen()){
			setMessagePushState(false);
			updateMessagePush();
		}			
	}
	
	/**
	 * 更新消息推送
	 */
	public void updateMessagePush() 
	{
		if (isOpen())
			Log.d(TAG, "开启消息推送");
		else
			Log.d(TAG, "关闭消息推送");
		
		Log.d(TAG, "actionName = " + getActionName());
		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// One Intent is reused for all messages. The request code given to getBroadcast is each
		// message's id, so each message gets its own PendingIntent, and FLAG_UPDATE_CURRENT
		// replaces that entry's extras on a later run.
		Intent intent = new Intent(getActionName());
		
		if(_messageList == null)
			_messageList = readMessageList();
		else 
			Log.d(TAG, "messageList is not null?");
		
		try{		
			Log.d(TAG, "Start updating...messageList length=" + _messageList.size());
	
			for (MessageInfo messageInfo : _messageList) {
				
				intent.putExtra("id", messageInfo.getId());
				intent.putExtra("title", messageInfo.getTitle());
				intent.putExtra("content", messageInfo.getContent());
				intent.putExtra("type", messageInfo.getType());
				intent.putExtra("day", messageInfo.getDay());
				intent.putExtra("hour", messageInfo.getHour());
				intent.putExtra("min", messageInfo.getMin());
				
				// The same action and request code are used for setting and cancelling, so
				// am.cancel matches the alarm set on an earlier open run.
				PendingIntent pi = PendingIntent.getBroadcast(_context, messageInfo.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				if (isOpen()) {
					// Other types, such as SystemEvent, are not scheduled here; they fire only
					// through addSystemMessage.
					if (messageInfo.getType() == MessageInfo.EveryDayEvent || messageInfo.getType() == MessageInfo.WeekEvent) {
						Log.d(TAG, "title=" + messageInfo.getTitle() + ", alarmTime=" + showDate(messageInfo.getNextTime())
								+ ", repeate=" + messageInfo.getRepeatTime());
						long nextTime = messageInfo.getNextTime();
						am.setRepeating(AlarmManager.RTC_WAKEUP, nextTime, messageInfo.getRepeatTime(), pi);
					}
				} else {
					Log.d(TAG, "cancel");
					am.cancel(pi);
				}
			}
		}catch(Exception e){
			Log.d(TAG, "updateMessagePush error  " + e.getMessage());
		}
	}
	
	/**
	 * delay is in milliseconds from now; 60000 fires one minute later. With cancelCurrent the
	 * message id is the request code and FLAG_CANCEL_CURRENT replaces any pending alarm for that
	 * message. Otherwise delay is the request code, so calls with different delays coexist and a
	 * call with the same delay replaces the earlier one. Nothing happens when pushes are closed or
	 * no system message matches systemId.
	 */
	public void addSystemMessage(int systemId, int delay, boolean cancelCurrent)
	{
		if(_messageList == null)
			_messageList = readMessageList();
		
		MessageInfo  info = getSystemMessage(systemId);
		if (info != null && isOpen()) {
			long alramtime = System.currentTimeMillis() + delay;
			AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);	
			Intent intent  = new Intent(getActionName());
			
			intent.putExtra("id", info.getId());
			intent.putExtra("title", info.getTitle());
			intent.putExtra("content", info.getContent());
			intent.putExtra("hour", info.getHour());		
			intent.putExtra("min", info.getMin());
			
			PendingIntent pi = null;
			if(cancelCurrent)
				pi = PendingIntent.getBroadcast(_context, info.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			else
				pi = PendingIntent.getBroadcast(_context, delay, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Log.d(TAG, "加一条系统消息推送:" + showDate(alramtime));			
			am.set(AlarmManager.RTC_WAKEUP, alramtime, pi);
		}		
	}
	
	/**
	 * Tries the asset-bundle form first, then CSV, and falls back to an empty list so callers can
	 * iterate without a null check.
	 */
	private ArrayList<MessageInfo> readMessageList(){
		ArrayList<MessageInfo> rst = tryReadMessageList(".assetbundle");
		if(null == rst)
			rst = tryReadMessageList(".csv");
		
		if(null == rst){
			rst = new ArrayList<MessageInfo>();
			Log.d(TAG, "not found assetbundle or csv template for message push");
		}
		
		return rst;
	}
	
	private ArrayList<MessageInfo> tryReadMessageList(String fileFormat)
	{
		Log.d(TAG, "getMessageList");
		ArrayList<MessageInfo> messageList = new ArrayList<MessageInfo>();
		try {
			// A file in _filesPath takes priority over the copy bundled in assets under
			// MessagePush/.
			File f = new File(_filesPath + "/" + _templateFileName + fileFormat);
			InputStream is;
			if(f.isFile() && f.exists()){
				Log.d(TAG, "will read message push file:" + f.getAbsolutePath());
				is = new FileInputStream(f);
			}else{
				String assetPath = "MessagePush/" + _templateFileName + fileFormat;
				Log.d(TAG, "try to read message push file:" + assetPath);
				AssetManager am = _context.getAssets();
				is = am.open(assetPath);
			}
			
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String text = new String(buffer, "UTF-8");
			
			// Each CR and each LF is a delimiter and empty tokens are skipped, so "a\r\n\r\nb"
			// yields two lines.
			StringTokenizer lineSt = new StringTokenizer(text, "\r\n");
			String[] lines = new String[lineSt.countTokens()];
			
			for (int i = 0; i < lines.length; i++) {
				lines[i] = lineSt.nextToken();
			}
			
			// the first five lines are the template header
			for (int i = 5; i < lines.length; i++) {
				MessageInfo message = new MessageInfo();

				StringTokenizer st = new StringTokenizer(lines[i], ",");
				String messageId = st.nextToken();
				String messageTitle = st.nextToken();
				String messageType = st.nextToken();
				String messageSystem = st.nextToken();
				String messageContent = st.nextToken();
				String messageDay = st.nextToken();
				String messageHour = st.nextToken();
				String messageMin = st.nextToken();

				message.setId(Integer.parseInt(messageId));
				message.setTitle(messageTitle);
				message.setType(Integer.parseInt(messageType));
				message.setSystem(Integer.parseInt(messageSystem));
				message.setContent(messageContent);
				message.setDay(Integer.parseInt(messageDay));
				message.setHour(Integer.parseInt(messageHour));
				message.setMin(Integer.parseInt(messageMin));

				messageList.add(message);
			}

			return messageList;
		} catch (Exception e) {
			Log.d(TAG, "getMessageList error  " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns the first SystemEvent message whose system number matches; later duplicates are
	 * ignored.
	 */
	private MessageInfo getSystemMessage(int systemId) {
		for (MessageInfo messageInfo : _messageList) {
			if (messageInfo.getType() == MessageInfo.SystemEvent && messageInfo.getSystem() == systemId) {
				return messageInfo;
			}
		}
		return null;
	}
	
	/**
	 * The flag defaults to true, so pushes are on until closeMessagePush stores false.
	 */
	private boolean isOpen() {
		SharedPreferences sPreferences = _context.getSharedPreferences("ZhaohuanMessagePush", Context.MODE_PRIVATE);
		return sPreferences.getBoolean("0", true);
	}
	
	
	private void setMessagePushState(Boolean state) {
		Log.d(TAG, "setMessagePushState");
		SharedPreferences sPreferences = _context.getSharedPreferences("ZhaohuanMessagePush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putBoolean("0", state);
		editor.commit();
	}

	/**
	 * Formats a time for logging only; Calendar months are zero-based, hence the +1, and seconds
	 * are always printed as 0. Example: 8:05 on 3 March prints "-3-3 8:05" as "3-3 8:5:0" after
	 * the year.
	 */
	private String showDate(long unix) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unix);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		return String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":"
				+ String.valueOf(min) + ":0  day of week is " + String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
	}
}
