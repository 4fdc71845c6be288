/*
 * Stand-in for the platform SDK's SsjjFNListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: the answer of an invoked function: a code, a message and result parameters.
 */
package com.ssjj.fnsdk.core;

public interface SsjjFNListener {
	void onCallback(int code, String msg, SsjjFNParams params);
}
