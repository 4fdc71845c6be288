/*
 * Stand-in for the location SDK's TencentLocation, not served here: an android fix with the
 * android.location.Geocoder address for it and, at request level 4, the addresses near it.
 */
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * With no geocoder result the address here is empty, so every address getter gives null;
 * getCityCode gives the postal code in this stub, unlike the vendor's SDK, which gives a city
 * code.
 */
public class TencentLocation {
	private final Location fix;
	private final Address address;
	private final List<TencentPoi> poiList = new ArrayList<TencentPoi>();

	TencentLocation(Location fix, List<Address> nearby) {
		this.fix = fix;
		this.address = nearby.isEmpty() ? new Address(null) : nearby.get(0);
		for (Address near : nearby)
			poiList.add(new TencentPoi(near, fix));
	}

	public String getNation() { return address.getCountryName(); }
	public String getProvince() { return address.getAdminArea(); }
	public String getCity() { return address.getLocality(); }
	public String getCityCode() { return address.getPostalCode(); }
	public String getDistrict() { return address.getSubLocality(); }
	public String getTown() { return address.getSubAdminArea(); }
	public String getVillage() { return address.getPremises(); }
	public String getStreet() { return address.getThoroughfare(); }
	public String getStreetNo() { return address.getSubThoroughfare(); }
	public double getLatitude() { return fix.getLatitude(); }
	public double getLongitude() { return fix.getLongitude(); }
	public List<TencentPoi> getPoiList() { return poiList; }
}
