/*
 * Stand-in for the location SDK's TencentLocationManager, which needs the vendor's servers and is
 * not served here. It hands the work on to Android's own LocationManager and Geocoder.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
	/** requestLocationUpdates' answer when no usable provider is enabled. */
	public static final int ERROR_NO_PROVIDER = 1;
	static final int MAX_NEARBY = 200;

	private static TencentLocationManager instance;

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Map<TencentLocationListener, LocationListener> registered = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.geocoder = new Geocoder(context.getApplicationContext());
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null)
			instance = new TencentLocationManager(context);
		return instance;
	}

	/** Fixes are passed on in the coordinates Android gives them. */
	public void setCoordinateType(int coordinateType) {
	}

	public static void setAllowGps(TencentLocationRequest request, boolean allow) {
		request.allowGps = allow;
	}

	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (request.allowGps)
			providers.add(LocationManager.GPS_PROVIDER);
		LocationListener androidListener = new LocationListener() {
			public void onLocationChanged(Location fix) {
				// This stub reports each fix with error 0 and "OK", even when the geocoder finds
				// nothing, unlike the vendor's SDK, which reports a failed fix through a nonzero
				// error and a reason.
				listener.onLocationChanged(new TencentLocation(fix, nearby(fix, request.requestLevel == 4 ? MAX_NEARBY : 1)), 0, "OK");
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};
		boolean started = false;
		for (String provider : providers) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, androidListener, Looper.getMainLooper());
				started = true;
			}
		}
		if (!started)
			return ERROR_NO_PROVIDER;
		registered.put(listener, androidListener);
		return 0;
	}

	private List<Address> nearby(Location fix, int max) {
		try {
			List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), max);
			if (addresses != null)
				return addresses;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<Address>();
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener androidListener = registered.remove(listener);
		if (androidListener != null)
			locationManager.removeUpdates(androidListener);
	}
}
