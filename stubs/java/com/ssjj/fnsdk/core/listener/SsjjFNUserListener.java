/*
 * Stand-in for the platform SDK's SsjjFNUserListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told how a sign-in, switch or sign-out ended.
 */
package com.ssjj.fnsdk.core.listener;

import com.ssjj.fnsdk.core.entity.SsjjFNUser;

public interface SsjjFNUserListener {
	void onLoginSucceed(SsjjFNUser user);
	void onLoginFailed(String msg);
	void onLoginCancel();
	void onSwitchUser(SsjjFNUser user);
	void onLogout();
	void onLogoutException(String msg);
}
