/*
 * Fallback model that PlatformSdkModel.instance() installs when no other implementation has been
 * set. Every void method does nothing, every boolean action returns false and the platform id and
 * name are null, so callers can use the interface before a real SDK exists.
 */
package com.tornelor.union.platformsdk;

import android.content.Intent;

public class PlatformSdkModel_Default extends PlatformSdkModel
{
	public void initModel() {}
	public void destroyModel() {}
	public void loginSdk() {}
	public void pay(String sPayInfo) {}
	
	public void logLoginFinish(String sUserId) {}
	public void logSelectServer(String sRoleLevel, String sUserName, String sServerId) {}
	public void logCreateRole(String sRoleId, String sRoleName, String sServerId, String sServerName) {}
	public void logEnterGame(String sRoleId, String sRoleName, String sRoleLevel, String sServerId, String sServerName) {}
	public void logRoleLevel(String sRoleLevel, String sServerId) {}
    /**
     * Returns false and shows nothing, as do showPlatformExitDialog and switchUser, so a caller
     * branching on the result takes its own path.
     */
    public boolean showUserCenter() {return false;}
    public boolean showPlatformExitDialog() {return false;}
	public void logoutSdk() {}
	public boolean switchUser() {return false;}
	public void exit() {}
	public void checkAndUpdateVersion() {}

	public void onStart() {}
	public void onRestart() {}
	public void onStop() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onNewIntent(Intent newIntent) {}

	/**
	 * Null, not an empty string, for both id and name.
	 */
	public String getPlatformId() {return null;}
	public String getPlatformName() {return null;}
}
