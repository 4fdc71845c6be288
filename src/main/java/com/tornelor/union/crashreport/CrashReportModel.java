/*
 * Captures this process's logcat output into private app files and keeps the previous run's log
 * for later reading. A process id stored in SharedPreferences links one launch to the next: on
 * init, a pid saved by an earlier process is used to filter the current logcat buffer into the
 * last-log file, and then the current pid replaces it. logLoop streams live output into the crash
 * log file, while dumpCrashLog() takes a one-time snapshot of it. moveLastLog renames that file to
 * the last-log name, and readLastLog loads the crash log into memory along with an error flag.
 * Methods reach the files through UnityPlayer.currentActivity.
 */
package com.tornelor.union.crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CrashReportModel
{
	protected static CrashReportModel _instance = null;
	/**
	 * Lazily creates the one shared instance; the null check is not synchronized.
	 */
	public static CrashReportModel instance()
	{
		if (_instance == null)
		{
			_instance = new CrashReportModel();
		}
		return _instance;
	}
	
	protected static String TAG = "CrashReportModel";
	
	protected static String PREF_NAME = "CrashReportModel"; 
	protected static String KEY_LAST_LOG = "lastLog";
	protected static String KEY_LAST_PID = "lastPid";

	protected static String LAST_LOG_FILE_NAME = "lastcrashlog.txt";
	protected static String CRASH_LOG_FILE_NAME = "crashlog.txt";
	
	/**
	 * -1 means no pid has been loaded yet; once this equals myPid, dumpCrashLogWithLastPid does
	 * nothing for the rest of the process.
	 */
	protected int _lastPid = -1;
	/**
	 * Grows with each readLastLog call until clearLastLog empties it.
	 */
	protected String _lastLog = "";
	/**
	 * Only ever set to true in this class, so once an error line has been read it stays set.
	 */
	protected boolean _lastErrorFlag = false;
	
	// 持续把本进程的logcat输出写入崩溃log文件
	public void logLoop()
	{
		try {
			Activity act = UnityPlayer.currentActivity;
			int pid = android.os.Process.myPid();
			// MODE_PRIVATE without append truncates crashlog.txt, so each call starts the file
			// fresh.
			FileOutputStream fs = act.openFileOutput(CRASH_LOG_FILE_NAME, Context.MODE_PRIVATE);
			String command = "logcat | grep " + pid;
			Log.d(TAG, "command=" + command);
			// Runs through sh -c so the shell interprets the pipe; passing the command to exec
			// directly would hand "|" to logcat as a plain argument.
			Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", command});
			InputStream pin = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(pin));
			String line = null;
			// Without -d, logcat keeps streaming, so readLine blocks and the loop ends only when
			// the stream closes; the calling thread stays occupied until then. Each line is
			// flushed so the file holds everything written up to a crash.
			while ((line = reader.readLine()) != null)
			{
				String content = line + "\n";
				fs.write(content.getBytes());
				fs.flush();
			}
			fs.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	// 把本次的崩溃log文件改名为上次的崩溃log文件
	public void moveLastLog()
	{
		try {
			Activity act = UnityPlayer.currentActivity;
			// Deleting first means no stale last log is left behind when there is no current crash
			// log to rename.
			act.deleteFile(LAST_LOG_FILE_NAME);
			
			String path = act.getFilesDir() + "/" + CRASH_LOG_FILE_NAME;
			String toPath = act.getFilesDir() + "/" + LAST_LOG_FILE_NAME;
			File f = new File(path);
			File toF = new File(toPath);
			if (f.exists())
			{
				f.renameTo(toF);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void init()
	{
		dumpCrashLogWithLastPid();
	}
	
	public void dumpCrashLogWithLastPid()
	{
		// The first call in a process does the dump and records the pid; later calls see a
		// matching pid and skip.
		if (_lastPid != android.os.Process.myPid())
		{
			Activity act = UnityPlayer.currentActivity;
			SharedPreferences pref = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Returns -1 when no pid was ever stored, for example on the first run, and in that
			// case nothing is dumped.
			_lastPid = pref.getInt(KEY_LAST_PID, -1);
			if (_lastPid != -1)
			{
				// Finds the earlier process's lines only if they are still in the logcat buffer at
				// this point.
				dumpCrashLog(_lastPid, LAST_LOG_FILE_NAME);
			}
			_lastPid = android.os.Process.myPid();
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putInt(KEY_LAST_PID, _lastPid);
			// commit writes synchronously, so the new pid is saved before this returns.
			prefEditor.commit();
		}
	}
	
	// 把logcat中包含指定pid的行写入指定文件（外部存储可用时同时写入debuglog.txt）
	public void dumpCrashLog(int pid, String fileName)
	{		
		try {
			// Matching is done with contains on the decimal text, e.g. pid 4821 keeps any line
			// containing "4821".
			String pidStr = "" + pid;
			Activity act = UnityPlayer.currentActivity;
			act.deleteFile(fileName);
			FileOutputStream fs = act.openFileOutput(fileName, Context.MODE_PRIVATE);
			FileOutputStream debugFS = null;
			// Returns null when shared storage is unavailable; only the private file is written
			// then.
			File exFilesDir = act.getExternalFilesDir(null);
			if (exFilesDir != null) {
				if (!exFilesDir.exists())
				{
					exFilesDir.mkdirs();
				}
				File debugFile = new File(exFilesDir.getAbsolutePath() + "/" + "debuglog.txt");
				// A new FileOutputStream truncates debuglog.txt, so it mirrors only this dump.
				debugFS = new FileOutputStream(debugFile);
			}
			
			String command = "logcat -d";
			// -d dumps the buffer and exits, so the loop below terminates; exec(String) splits on
			// spaces with no shell, which is why filtering happens in Java.
			Process p = Runtime.getRuntime().exec(command);
			InputStream pin = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(pin));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				if (line.contains(pidStr))
				{
					String content = line + "\n";
					// Encoded once and written to both streams.
					byte[] contentBytes = content.getBytes();
					fs.write(contentBytes);
					fs.flush();
					if (debugFS != null) {
						debugFS.write(contentBytes);
						debugFS.flush();
					}
				}
			}
			fs.close();
			if (debugFS != null) 
				debugFS.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	// 捕获本进程当前的日志
	public void dumpCrashLog()
	{		
		try {
			Activity act = UnityPlayer.currentActivity;
			int pid = android.os.Process.myPid();
			// Same file and truncation as logLoop, but -d makes this a one-time snapshot that
			// returns.
			FileOutputStream fs = act.openFileOutput(CRASH_LOG_FILE_NAME, Context.MODE_PRIVATE);
			String command = "logcat -d | grep " + pid;
			Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", command});
			InputStream pin = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(pin));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				String content = line + "\n";
				fs.write(content.getBytes());
				fs.flush();
			}
			fs.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Logs the text at error level, then, if an activity exists, saves it under lastLog in
	 * preferences and overwrites crashreport.log; getLastLog does not read these.
	 */
	public void handleCrashLog(String log)
	{
		Log.e(TAG, log);
		
    	Activity act = UnityPlayer.currentActivity;
    	if (act == null)
    	{
    		Log.e(TAG, "UnityPlayer.currentActivity is null, will not save crash log into preferences and files!!!");
    		return;
    	}
    	
    	SharedPreferences pref = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putString(KEY_LAST_LOG, log);
    	// Committed before the file write, so the preference is kept even if writing the file
    	// fails.
    	prefEditor.commit();
    	
    	try {
			FileOutputStream fos = act.openFileOutput("crashreport.log", Context.MODE_PRIVATE);
			fos.write(log.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}	
	
	public String getLastLogFilePath()
	{
		Activity act = UnityPlayer.currentActivity;
		// getFileStreamPath resolves the name in the same private directory that openFileOutput
		// and moveLastLog use.
		File f = act.getFileStreamPath(LAST_LOG_FILE_NAME);
		return f.getAbsolutePath();
	}
	
	public void readLastLog()
	{
		try {
			Activity act = UnityPlayer.currentActivity;
			String path = act.getFilesDir() + "/" + CRASH_LOG_FILE_NAME;
			File f = new File(path);
			// 读取崩溃log文件，遇到E/F级别的行时标记出错
			if (f.exists())
			{
				FileInputStream fin = act.openFileInput(CRASH_LOG_FILE_NAME);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					// The first character is treated as the priority letter, and E or F sets the
					// flag. An empty line makes charAt(0) throw, and the catch below then ends
					// reading with the lines so far kept.
					char logType = line.charAt(0);
					if (logType == 'E' || logType == 'F')
					{
						_lastErrorFlag = true;
					}
					// Appends to earlier content, so two reads without clearLastLog duplicate the
					// text.
					_lastLog += line + "\n";
				}				
				reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	public String getLastLog()
	{
		return _lastLog;
	}
	
	public boolean getLastErrorFlag()
	{
		return _lastErrorFlag;
	}
	
	public void clearLastLog()
	{
		_lastLog = "";
	}	
}
