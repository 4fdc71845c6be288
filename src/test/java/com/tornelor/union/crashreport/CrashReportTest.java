/*
 * Checks how CrashReportModel handles the device log. Lines are picked by the process id in their
 * prefix. A later start copies the previous process's lines into lastcrashlog.txt and
 * debuglog.txt. The current log can be dumped, read, error-flagged, cleared and moved. Crash text
 * is written to preferences and to crashreport.log only while UnityPlayer.currentActivity is set.
 * The process id comes from ShadowProcess.setPid, and the log buffer is the file named by the
 * LOGCAT_BUFFER environment variable.
 */
package com.tornelor.union.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornelor.union.GameTestBase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class CrashReportTest extends GameTestBase {

	/** What the device's log buffer holds; the logcat stand-in prints it. */
	private static void logBuffer(String... lines) throws Exception {
		// Overwrites the whole file, joining the lines with newlines and adding a trailing one, so
		// each call sets the entire buffer; if LOGCAT_BUFFER is unset, new File(null) throws
		// NullPointerException.
		Files.write(new File(System.getenv("LOGCAT_BUFFER")).toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
	}

	private String file(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private int storedPid() {
		// Returns -1 when no pid has been stored under lastPid.
		return activity.getSharedPreferences("CrashReportModel", Context.MODE_PRIVATE).getInt("lastPid", -1);
	}

	@Test
	public void initKeepsThePreviousRunsLines() throws Exception {
		launch();
		// On the first init of pid 111, no lastcrashlog.txt is written and 111 is stored as the
		// last pid.
		logBuffer("I/Game( 111): started", "E/Game( 111): crashed", "I/Other( 222): fine");
		ShadowProcess.setPid(111);
		CrashReportModel.instance().init();
		assertFalse(new File(activity.getFilesDir(), "lastcrashlog.txt").exists());
		assertEquals(111, storedPid());

		// the next start is a new process
		setStatic(CrashReportModel.class, "_instance", null);
		// With the singleton cleared and the pid changed to 222, init copies only the stored pid
		// 111's lines into both files, drops the 222 line, and stores 222.
		ShadowProcess.setPid(222);
		CrashReportModel.instance().init();
		String previous = "I/Game( 111): started\nE/Game( 111): crashed\n";
		assertEquals(previous, file(activity.getFilesDir(), "lastcrashlog.txt"));
		assertEquals(previous, file(activity.getExternalFilesDir(null), "debuglog.txt"));
		assertEquals(222, storedPid());

		// A further init in the same process, even with a new 111 line in the buffer, leaves
		// lastcrashlog.txt as it was.
		logBuffer("I/Game( 111): later");
		CrashReportModel.instance().init();
		assertEquals(previous, file(activity.getFilesDir(), "lastcrashlog.txt"));
	}

	@Test
	public void currentLogIsReadFlaggedAndMoved() throws Exception {
		launch();
		ShadowProcess.setPid(5062);
		CrashReportModel crash = CrashReportModel.instance();
		logBuffer("I/Game( 5062): one", "W/Game( 5062): two");
		crash.logLoop();
		crash.readLastLog();
		assertEquals("I/Game( 5062): one\nW/Game( 5062): two\n", crash.getLastLog());
		assertFalse(crash.getLastErrorFlag());

		// The dumped F line is added after the lines already read and sets the flag; clearLastLog
		// empties the text but keeps the flag.
		logBuffer("F/Game( 5062): fatal");
		crash.dumpCrashLog();
		crash.readLastLog();
		assertEquals("I/Game( 5062): one\nW/Game( 5062): two\nF/Game( 5062): fatal\n", crash.getLastLog());
		assertTrue(crash.getLastErrorFlag());
		crash.clearLastLog();
		assertEquals("", crash.getLastLog());
		assertTrue(crash.getLastErrorFlag());

		// After moveLastLog, crashlog.txt is gone, lastcrashlog.txt holds only the fatal line, and
		// getLastLogFilePath points at it.
		crash.moveLastLog();
		assertFalse(new File(activity.getFilesDir(), "crashlog.txt").exists());
		assertEquals("F/Game( 5062): fatal\n", file(activity.getFilesDir(), "lastcrashlog.txt"));
		assertEquals(new File(activity.getFilesDir(), "lastcrashlog.txt").getAbsolutePath(), crash.getLastLogFilePath());
	}

	@Test
	public void dumpKeepsOnlyThisProcesssLines() throws Exception {
		launch();
		// Only lines of pid 5062 reach crashlog.txt, so the E line of pid 3817 does not set the
		// error flag.
		logBuffer("I/Game( 3817): a", "E/Game( 3817): failed", "W/Game( 3817): b", "D/Game( 5062): c", "I/Game( 5062): d");
		ShadowProcess.setPid(5062);
		CrashReportModel crash = CrashReportModel.instance();
		crash.dumpCrashLog();
		assertEquals("D/Game( 5062): c\nI/Game( 5062): d\n", file(activity.getFilesDir(), "crashlog.txt"));
		crash.readLastLog();
		assertFalse(crash.getLastErrorFlag());
	}

	@Test
	public void crashTextIsKeptOnlyWithAnActivity() throws Exception {
		launch();
		// The text is stored under lastLog in the CrashReportModel preferences and written to
		// crashreport.log.
		CrashReportModel.instance().handleCrashLog("java.lang.RuntimeException: boom");
		assertEquals("java.lang.RuntimeException: boom",
			activity.getSharedPreferences("CrashReportModel", Context.MODE_PRIVATE).getString("lastLog", null));
		assertEquals("java.lang.RuntimeException: boom", file(activity.getFilesDir(), "crashreport.log"));

		new File(activity.getFilesDir(), "crashreport.log").delete();
		// With no current activity, handleCrashLog writes no file.
		UnityPlayer.currentActivity = null;
		CrashReportModel.instance().handleCrashLog("again");
		assertFalse(new File(activity.getFilesDir(), "crashreport.log").exists());
	}
}
