/*
 * Stand-in for the platform SDK's SsjjFNSpecial, the platform-specific functions, not served here
 * and not rebuilt: the account setting opens the sign-in dialog, the bind info answers from the
 * signed-in user's bound phone, and customer service answers that it opened.
 */
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.util.Log;

public class SsjjFNSpecial {
	static final int CODE_FAILED = 0;
	static final int CODE_SUCCEED = 1;
	static final int CODE_UNBOUND = 4;
	static final int CODE_BOUND = 5;

	private static SsjjFNSpecial instance;

	public static SsjjFNSpecial getInstance() {
		if (instance == null)
			instance = new SsjjFNSpecial();
		return instance;
	}

	public void invoke(Activity act, String func, SsjjFNParams params, SsjjFNListener listener) {
		Log.i(SsjjFNSDK.TAG, "special " + func + " " + params);
		SsjjFNSDK sdk = SsjjFNSDK.getInstance();
		SsjjFNParams result = new SsjjFNParams();
		if ("4399SenselessAccountSetFunc".equals(func)) {
			sdk.switchUser(act);
		} else if ("4399SenselessGetBindInfo".equals(func)) {
			if (sdk.user != null && sdk.boundPhone != null) {
				result.addObj("4399_param_get_bindinfo", sdk.boundPhone);
				listener.onCallback(CODE_BOUND, "bound", result);
			} else {
				listener.onCallback(CODE_UNBOUND, "not bound", result);
			}
		} else if ("4399AssiSupportFunc".equals(func)) {
			listener.onCallback(CODE_SUCCEED, "opened", result);
		} else if (listener != null) {
			listener.onCallback(CODE_FAILED, "unsupported function: " + func, result);
		}
	}
}
