/*
 * Stand-in for the platform SDK's SsjjFNUpdateListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told how the version check ended.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNUpdateListener {
	void onNotSDCard();
	void onNotNewVersion();
	void onNormalUpdateLoading();
	void onNetWorkError();
	void onForceUpdateLoading();
	void onException(String msg);
	void onCheckVersionFailure();
	void onCancelNormalUpdate();
	void onCancelForceUpdate();
}
