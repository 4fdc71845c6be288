/*
 * Stand-in for the location SDK's TencentPoi, not served here: a point of interest near the fix,
 * made from an address that android.location.Geocoder gives for it.
 */
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentPoi {
	private final Address address;
	private final double distance;

	TencentPoi(Address address, Location fix) {
		this.address = address;
		float[] metres = new float[1];
		Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), address.getLatitude(), address.getLongitude(), metres);
		this.distance = metres[0];
	}

	public String getName() { return address.getFeatureName(); }
	public String getAddress() { return address.getAddressLine(0); }
	public String getCatalog() { return address.getPremises(); }
	public double getDistance() { return distance; }
	public double getLatitude() { return address.getLatitude(); }
	public double getLongitude() { return address.getLongitude(); }
}
