/*
 * Stand-in for the platform SDK's SsjjFNExitDialogListener, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: told which button of the exit dialog was pressed.
 */
package com.ssjj.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
	void onExit();
	void onCancel();
}
