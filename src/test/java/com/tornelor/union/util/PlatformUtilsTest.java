/*
 * Checks PlatformUtils after launch(): string lookup, memory info, opening the network settings,
 * the relaunch alarm that restartApplication sets, and convertBitmap's resizing, circle masking
 * and error codes. The bitmap tests write a solid red PNG to in.png under the files dir and pass
 * JSON options whose output goes to out/out.png. They run in native graphics mode, so compress,
 * decode and getPixel work on real pixels.
 */
package com.tornelor.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;

import com.tornelor.union.GameTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class PlatformUtilsTest extends GameTestBase {

	@Test
	public void stringsMemoryAndNetworkSettings() {
		launch();
		// A key that has a string resource gives its text; an unknown key comes back unchanged.
		assertEquals("提示", PlatformUtils.getString("hint"));
		assertEquals("no_such_key", PlatformUtils.getString("no_such_key"));
		// Memory info is three fields joined by underscores: digits, a boolean, then digits.
		assertTrue(PlatformUtils.getMemoryInfo().matches("\\d+_(true|false)_\\d+"));
		PlatformUtils.openNetworkSetting();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** Refuses the exit that follows the relaunch alarm, which would end the test JVM. */
	private static class NoExit extends SecurityManager {
		/**
		 * Every other permission check passes, including the one that
		 * System.setSecurityManager(null) needs in the finally block.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// If restartApplication calls System.exit, the call throws here instead, so the test
			// survives and the alarm can be inspected.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void restartSetsTheRelaunchAlarm() {
		launch();
		System.setSecurityManager(new NoExit());
		// The exception is allowed but not required, and the manager is removed in every case.
		try {
			PlatformUtils.restartApplication();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The relaunch is expected as an RTC alarm whose PendingIntent starts the game's main
		// activity.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(FNSDK_MAIN, shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	private static final String FNSDK_MAIN = "com.tornelor.union.fnsdk.FNSdkMainActivity";

	private File png(int width, int height) throws Exception {
		// Always the same in.png, so each call replaces the previous image.
		File file = new File(activity.getFilesDir(), "in.png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private Bitmap convert(String options) {
		String out = new File(activity.getFilesDir(), "out/out.png").getPath();
		String json = "{\"inputPath\":\"" + activity.getFilesDir() + "/in.png\",\"outputPath\":\"" + out + "\"," + options + "}";
		assertEquals(PlatformUtils.RET_SUCCEED, PlatformUtils.convertBitmap(json));
		return BitmapFactory.decodeFile(out);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void convertToPowerOfTwoForcedSizeOrCircle() throws Exception {
		launch();
		png(100, 60);
		// Within 256 limits, each side rounds up to a power of two: 100 becomes 128 and 60 becomes
		// 64. A width limit of 64 caps the width at 64, and forceResize gives exactly the
		// requested 50 x 30.
		Bitmap pot = convert("\"widthLimit\":256,\"heightLimit\":256");
		assertEquals(128, pot.getWidth());
		assertEquals(64, pot.getHeight());
		Bitmap capped = convert("\"widthLimit\":64,\"heightLimit\":256");
		assertEquals(64, capped.getWidth());
		Bitmap forced = convert("\"widthLimit\":50,\"heightLimit\":30,\"forceResize\":true");
		assertEquals(50, forced.getWidth());
		assertEquals(30, forced.getHeight());

		// already a power of two, so the decoded bitmap itself is shaped
		png(64, 64);
		Bitmap circle = convert("\"widthLimit\":64,\"heightLimit\":64,\"makeCircleShape\":true,\"circleFadeRange\":4");
		// The corner lies outside the circle and is fully transparent, and the centre is opaque.
		// On the middle row, x = 1 is 31 px from the centre, inside the 4-pixel fade at the rim,
		// so it is partly transparent.
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertEquals(255, Color.alpha(circle.getPixel(32, 32)));
		int rim = Color.alpha(circle.getPixel(1, 32));
		assertTrue(String.valueOf(rim), rim > 0 && rim < 255);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void conversionErrors() throws Exception {
		launch();
		String dir = activity.getFilesDir().getPath();
		// Each case fails at a different stage: no such file, bytes that do not decode, JSON that
		// does not parse, and a valid 8x8 image with no outputPath, which is expected to give
		// RET_UNKNOWN_ERROR.
		assertEquals(PlatformUtils.RET_FILE_NOT_EXIST, PlatformUtils.convertBitmap("{\"inputPath\":\"" + dir + "/none.png\"}"));
		Files.write(new File(dir, "text.png").toPath(), "not an image".getBytes());
		assertEquals(PlatformUtils.RET_DECODE_BITMAP_FAILED, PlatformUtils.convertBitmap("{\"inputPath\":\"" + dir + "/text.png\"}"));
		assertEquals(PlatformUtils.RET_PARSE_JSON_FAILED, PlatformUtils.convertBitmap("{bad"));
		png(8, 8);
		assertEquals(PlatformUtils.RET_UNKNOWN_ERROR, PlatformUtils.convertBitmap("{\"inputPath\":\"" + dir + "/in.png\"}"));
	}
}
