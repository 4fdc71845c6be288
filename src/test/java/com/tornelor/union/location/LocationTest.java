/*
 * Starts location through LocationModel with JSON options, feeds network-provider fixes and a
 * Geocoder address list to TencentLocationManager, and checks the LocationUpdateCallback payloads
 * sent to Unity. The checks cover the address fields, an optional POI list cut to 100 entries,
 * error codes for bad JSON or a disabled provider, and silence after stop.
 */
package com.tornelor.union.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tornelor.union.GameTestBase;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LocationTest extends GameTestBase {

	/** A device whose network location is on. */
	private void launchWithLocation() {
		// The provider is enabled after launch, so it is on before any start call.
		launch();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private LocationManager locationManager() {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Gives the geocoder `count` addresses, the first at the fix, each 0.001 degrees further north. */
	private void geocoderKnows(int count) throws Exception {
		// Each address has the same fields except the street number, feature name, address line
		// and latitude, which follow the index.
		List<Address> addresses = new ArrayList<Address>();
		for (int i = 0; i < count; i++) {
			Address address = new Address(Locale.CHINA);
			address.setCountryName("中国");
			address.setAdminArea("广东省");
			address.setLocality("广州市");
			address.setPostalCode("510000");
			address.setSubLocality("天河区");
			address.setSubAdminArea("石牌街道");
			address.setPremises("商场");
			address.setThoroughfare("天河路");
			address.setSubThoroughfare(i + "号");
			address.setFeatureName("地点" + i);
			address.setAddressLine(0, "天河路" + i + "号");
			// Each step north is 0.001 degrees, about 111 m, which the distance check in the POI
			// test relies on.
			address.setLatitude(23.1 + i * 0.001);
			address.setLongitude(113.3);
			addresses.add(address);
		}
		// Reaches the private geocoder of the manager singleton by reflection and sets the results
		// its shadow returns; the singleton is reset before each test, so this is the instance the
		// model uses.
		Field geocoder = TencentLocationManager.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(TencentLocationManager.getInstance(activity))).setFromLocation(addresses);
	}

	private void fix() {
		// The fix is at address 0's coordinates; the idle delivers it before the caller asserts.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1);
		fix.setLongitude(113.3);
		shadowOf(locationManager()).simulateLocation(fix);
		idle();
	}

	private JSONObject result(int index) throws Exception {
		return new JSONObject(unity("LocationUpdateCallback").get(index));
	}

	@Test
	public void oneFixReportsItsAddress() throws Exception {
		// Two fixes yield a single callback. Address 0's fields map as follows: country to nation,
		// admin area to province, locality to city, sub-locality to district, thoroughfare to
		// street and sub-thoroughfare to streetNo. Without needPOI there is no poiList.
		launchWithLocation();
		geocoderKnows(1);
		activity.getLocationModel().unityStartLocation("{\"interval\":1000}");
		idle();
		fix();
		fix();
		assertEquals(1, unity("LocationUpdateCallback").size());
		JSONObject callback = result(0);
		assertEquals(0, callback.getInt("error"));
		JSONObject location = callback.getJSONObject("location");
		assertEquals("中国", location.getString("nation"));
		assertEquals("广东省", location.getString("province"));
		assertEquals("广州市", location.getString("city"));
		assertEquals("天河区", location.getString("district"));
		assertEquals("天河路", location.getString("street"));
		assertEquals("0号", location.getString("streetNo"));
		assertEquals(23.1, location.getDouble("latitude"), 1e-9);
		assertEquals(113.3, location.getDouble("longitude"), 1e-9);
		assertFalse(location.has("poiList"));
	}

	@Test
	public void needPoiAddsAtMostOneHundredPlaces() throws Exception {
		launchWithLocation();
		// Of 150 addresses only 100 enter poiList. Entry 1 takes its feature name, address line
		// and premises as name, address and catalog, and lies about 111 m from the fix.
		geocoderKnows(150);
		activity.getLocationModel().unityStartLocation("{\"needPOI\":true}");
		idle();
		fix();
		JSONArray pois = result(0).getJSONObject("location").getJSONArray("poiList");
		assertEquals(100, pois.length());
		JSONObject second = pois.getJSONObject(1);
		assertEquals("地点1", second.getString("name"));
		assertEquals("天河路1号", second.getString("address"));
		assertEquals("商场", second.getString("catalog"));
		assertEquals(111, second.getDouble("distance"), 1);
	}

	@Test
	public void badJsonOrNoProviderReportErrors() throws Exception {
		launchWithLocation();
		// Non-JSON options give error -1; with the provider disabled, valid options give error 1
		// and a reason string, as the second callback.
		activity.getLocationModel().unityStartLocation("not json");
		idle();
		assertEquals(-1, result(0).getInt("error"));

		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.getLocationModel().unityStartLocation("{}");
		idle();
		assertEquals(1, result(1).getInt("error"));
		assertEquals("启动定位失败", result(1).getString("reason"));
	}

	@Test
	public void stopEndsTheUpdates() throws Exception {
		launchWithLocation();
		geocoderKnows(1);
		// Stopping right after starting, before any idle, means the later fix sends no callback.
		activity.getLocationModel().unityStartLocation("{}");
		activity.getLocationModel().unityStopLocation();
		idle();
		fix();
		assertEquals(0, unity("LocationUpdateCallback").size());
	}
}
