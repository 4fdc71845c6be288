/*
 * Stand-in for the platform SDK's SsjjFNParams, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: named parameters of an invoked function and of its answer.
 */
package com.ssjj.fnsdk.core;

import java.util.HashMap;

public class SsjjFNParams {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public void addObj(String key, Object value) {
		values.put(key, value);
	}

	public Object getObj(String key) {
		return values.get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
