/*
 * Stand-in for the platform SDK's SsjjFNTag, a sign-in, billing and platform-services SDK that is not
 * served here and not rebuilt: the names of the functions a channel may support, as listed in the manifest's fn_funcs.
 */
package com.ssjj.fnsdk.core.entity;

public class SsjjFNTag {
	public static final String FUNC_showUserCenter = "showUserCenter";
	public static final String FUNC_showFloatBar = "showFloatBar";
	public static final String FUNC_hideFloatBar = "hideFloatBar";
	public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
	public static final String FUNC_switchUser = "switchUser";
}
