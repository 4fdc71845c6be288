/*
 * Stand-in for the location SDK's TencentLocationRequest, not served here: the interval, the
 * request level (4 adds points of interest) and whether GPS may be used.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	long interval;
	int requestLevel;
	boolean allowGps = true;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}
}
