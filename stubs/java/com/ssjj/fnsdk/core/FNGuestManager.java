/*
 * Stand-in for the platform SDK's FNGuestManager, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: keeps the guest-binding listener; the platform calls it when a guest account binds.
 */
package com.ssjj.fnsdk.core;

import android.util.Log;

import com.ssjj.fnsdk.core.listener.SsjjFNCheckBindListener;

public class FNGuestManager {
	private static FNGuestManager instance;

	/** The registered listener; the platform (a test, here) calls it. */
	public SsjjFNCheckBindListener checkBindListener;

	public static FNGuestManager getInstance() {
		if (instance == null)
			instance = new FNGuestManager();
		return instance;
	}

	public void setCheckBindListener(SsjjFNCheckBindListener listener) {
		checkBindListener = listener;
	}

	/** True while the signed-in user has no bound phone. */
	public boolean canShowBindButton() {
		SsjjFNSDK sdk = SsjjFNSDK.getInstance();
		return sdk.user != null && sdk.boundPhone == null;
	}

	public void setCheckBindResult(boolean canBind, String msg) {
		Log.i(SsjjFNSDK.TAG, "setCheckBindResult " + canBind + " " + msg);
	}
}
