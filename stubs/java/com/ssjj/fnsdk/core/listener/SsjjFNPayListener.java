/*
 * Stand-in for the platform SDK's SsjjFNPayListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told how a payment ended.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNPayListener {
	void onSucceed();
	void onFailed(String msg);
	void onCancel();
}
