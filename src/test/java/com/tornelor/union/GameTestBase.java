package com.tornelor.union;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.tornelor.union.fnsdk.FNSdkMainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as Android does and reads what it sent to Unity. The singletons of the app
 * and of the stand-ins live in statics, which outlast a test in Robolectric, so each test starts
 * them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	private static final String[][] SINGLETONS = {
		{"com.tornelor.union.platformsdk.PlatformSdkModel", "_instance"},
		{"com.tornelor.union.edittext.EditTextModel", "_instance"},
		{"com.tornelor.union.speech.SpeechModel", "_instance"},
		{"com.tornelor.union.location.LocationModel", "_instance"},
		{"com.tornelor.union.crashreport.CrashReportModel", "_instance"},
		{"com.tornelor.union.messagepush.MessagePushModel", "_instance"},
		{"com.tornelor.union.util.MainThreadHandler", "_instance"},
		{"com.tornelor.union.GameMainActivity", "wifiMgr"},
		{"com.ssjj.fnsdk.core.SsjjFNSDK", "instance"},
		{"com.ssjj.fnsdk.core.SsjjFNSpecial", "instance"},
		{"com.ssjj.fnsdk.core.FNGuestManager", "instance"},
		{"com.tencent.map.geolocation.TencentLocationManager", "instance"},
		{"com.unity3d.player.UnityPlayer", "currentActivity"},
	};

	protected ActivityController<FNSdkMainActivity> controller;
	protected FNSdkMainActivity activity;

	@Before
	public void resetStatics() throws Exception {
		for (String[] singleton : SINGLETONS)
			setStatic(Class.forName(singleton[0]), singleton[1], null);
		setStatic(GameMainActivity.class, "sending", false);
		GameMainActivity.lastSendTime = 0;
		ShadowLog.clear();
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Android's part: create, start, resume and show the launcher activity. */
	protected FNSdkMainActivity launch() {
		controller = Robolectric.buildActivity(FNSdkMainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The payloads the game sent to Unity's method, oldest first. */
	protected static List<String> unity(String gameObject, String method) {
		String prefix = gameObject + "." + method + ": ";
		List<String> payloads = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			if (item.msg.startsWith(prefix))
				payloads.add(item.msg.substring(prefix.length()));
		return payloads;
	}

	protected static List<String> unity(String method) {
		return unity("_PlatformSDK", method);
	}

	/** What reached the platform SDK stand-in, one line a call. */
	protected static List<String> sdkCalls() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SsjjFNSDK"))
			if (item.type == Log.INFO)
				lines.add(item.msg);
		return lines;
	}
}
