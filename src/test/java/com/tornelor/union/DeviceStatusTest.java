/*
 * Feeds battery and Wi-Fi broadcasts into the launched game and checks the status messages sent to
 * Unity under DeviceStatusChange. A first change goes out at once; later changes within five
 * seconds are held back and then sent once, carrying the latest values. A second test checks that
 * a line logged through UnityLogModel reaches Unity's Log method and that ShowToastLog shows a
 * toast with its text.
 */
package com.tornelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tornelor.union.unitylog.UnityLogModel;
import com.tornelor.union.util.PlatformUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceStatusTest extends GameTestBase {

	/**
	 * Puts the values into the status, level and temperature extras of ACTION_BATTERY_CHANGED; the
	 * idle lets the main looper deliver the broadcast before the caller asserts.
	 */
	private void battery(int status, int level, int temperature) {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra("status", status).putExtra("level", level).putExtra("temperature", temperature));
		idle();
	}

	@Test
	public void statusGoesOutAtMostOnceEveryFiveSeconds() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		launch();
		battery(2, 50, 300);
		// The payload opens with status, level and temperature joined by underscores, so 2, 50 and
		// 300 give the prefix 2_50_300_, followed by further fields.
		assertTrue(unity("DeviceStatusChange").get(0).startsWith("2_50_300_"));
		// This battery change and the Wi-Fi change both fall inside the five-second window, so the
		// count stays at one.
		battery(2, 60, 310);
		activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
			.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();
		assertEquals(1, unity("DeviceStatusChange").size());

		// Moving the looper clock on by five seconds releases the held update with the newest
		// battery values 60 and 310, then 3 and 9; the Wi-Fi level read afterwards is 9, with the
		// RSSI of -50 set above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, unity("DeviceStatusChange").size());
		assertEquals("2_60_310_3_9", unity("DeviceStatusChange").get(1));
		assertEquals(9, PlatformUtils.getWifiLevel());
	}

	@Test
	public void logReachesUnityAndToastShows() {
		launch();
		UnityLogModel.instance().log("hello");
		assertEquals("hello", unity("Log").get(unity("Log").size() - 1));
		GameMainActivity.ShowToastLog("toast text");
		idle();
		assertEquals("toast text", ShadowToast.getTextOfLatestToast());
	}
}
