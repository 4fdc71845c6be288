/*
 * Stand-in for the platform SDK's FNInfo, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: the platform id and tag, read from the manifest's <meta-data> fn_pid and fn_ptag by init.
 */
package com.ssjj.fnsdk.core;

public class FNInfo {
	static String rawFNPid;
	static String rawFNPTag;

	public static String getRawFNPid() {
		return rawFNPid;
	}

	public static String getRawFNPTag() {
		return rawFNPTag;
	}
}
