/*
 * Stand-in for the platform SDK's SsjjFNExitListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told when the SDK has exited.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitListener {
	void onCompleted();
}
