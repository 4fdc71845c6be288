/*
 * Stand-in for the platform SDK's SsjjFNCheckBindListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told the guest account's temporary uid and the uid it binds to.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNCheckBindListener {
	void onCheckBind(String tempUid, String bindUid);
}
