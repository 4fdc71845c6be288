/*
 * Stand-in for the platform SDK's SsjjFNInitListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told whether init read the platform settings.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNInitListener {
	void onSucceed();
	void onFailed(String msg);
}
