/*
 * Checks the device statistics the game reports: the JSON from PlatformUtils.getStatistics, and
 * StatisticsModel's answers for operator, network state and device id. After launch(), the
 * telephony and connectivity services are driven through their Robolectric shadows.
 */
package com.tornelor.union.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tornelor.union.GameTestBase;
import com.tornelor.union.util.PlatformUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StatisticsTest extends GameTestBase {
	/**
	 * Keys the statistics JSON must contain; apart from the four values checked below, they only
	 * have to be present.
	 */
	private static final String[] KEYS = {"os_version", "network_operator", "network_state", "device_id", "version_name",
		"version_code", "manufacturer", "model", "serial", "mac_address", "sdcard_write_path", "internal_write_path"};

	private TelephonyManager phone() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Registers an available NetworkInfo of the given type, connected or disconnected, in place of
	 * whatever that type had before.
	 */
	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void statisticsHoldEveryKey() throws Exception {
		launch();
		shadowOf(phone()).setDeviceId("865000000000001");
		JSONObject statistics = new JSONObject(PlatformUtils.getStatistics());
		for (String key : KEYS)
			assertTrue(key, statistics.has(key));
		assertEquals("865000000000001", statistics.getString("device_id"));
		// The version fields are expected as the strings "1.0" and "1", and the internal path as
		// the activity's files dir.
		assertEquals("1.0", statistics.getString("version_name"));
		assertEquals("1", statistics.getString("version_code"));
		assertEquals(activity.getFilesDir().getAbsolutePath(), statistics.getString("internal_write_path"));
	}

	@Test
	public void operatorByItsCode() {
		launch();
		// 46000 and 46002 are expected to share one name; a code outside the four, including an
		// empty one, gives 未知. The code also serves as the assertion message.
		String[][] cases = {{"46000", "中国移动"}, {"46002", "中国移动"}, {"46001", "中国联通"}, {"46003", "中国电信"},
			{"31026", "未知"}, {"", "未知"}};
		for (String[] c : cases) {
			shadowOf(phone()).setSimOperator(c[0]);
			assertEquals(c[0], c[1], StatisticsModel.instance().getNetworkOperator());
		}
	}

	@Test
	public void networkStateByConnectionAndType() {
		launch();
		// With wifi connected the state is WIFI. Wifi is then disconnected and mobile connected,
		// so the state follows the telephony network type: EDGE gives 2G, UMTS 3G and LTE 4G,
		// while NR falls to "Mobile Unkown".
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("WIFI", StatisticsModel.instance().getNetworkState());
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, true);
		Object[][] cases = {{TelephonyManager.NETWORK_TYPE_EDGE, "Mobile 2G"}, {TelephonyManager.NETWORK_TYPE_UMTS, "Mobile 3G"},
			{TelephonyManager.NETWORK_TYPE_LTE, "Mobile 4G"}, {TelephonyManager.NETWORK_TYPE_NR, "Mobile Unkown"}};
		for (Object[] c : cases) {
			shadowOf(phone()).setNetworkType((Integer) c[0]);
			assertEquals(c[1], StatisticsModel.instance().getNetworkState());
		}
		// A disconnected mobile network and a missing mobile NetworkInfo both give "Unkown".
		network(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals("Unkown", StatisticsModel.instance().getNetworkState());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("Unkown", StatisticsModel.instance().getNetworkState());
	}

	@Test
	public void missingDeviceIdIsEmpty() {
		launch();
		// A null device id is expected to come back as an empty string, not null.
		shadowOf(phone()).setDeviceId(null);
		assertEquals("", StatisticsModel.instance().getDeviceId());
	}
}
