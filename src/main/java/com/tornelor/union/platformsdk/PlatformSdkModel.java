/*
 * Declares the contract for a platform SDK bridge: initialisation and teardown, login, payment,
 * reporting of login, server, role and level events, account and exit actions, and Activity
 * lifecycle forwarding. The contract is implemented by subclasses. instance() returns whatever the
 * protected _instance field holds. If nothing has been stored there before the first call, it
 * creates a do-nothing PlatformSdkModel_Default and keeps it. Code that can reach the field may
 * assign another implementation at any time, and later calls then return that one.
 */
package com.tornelor.union.platformsdk;

import android.content.Intent;
import android.util.Log;

import com.tornelor.union.unitylog.UnityLogModel;

public abstract class PlatformSdkModel
{
	/**
	 * Used as the Android log tag and as the "PlatformSdkModel:" prefix on messages sent to the
	 * Unity log.
	 */
	private static final String TAG = "PlatformSdkModel";
	
	// 单例对象，未设置时使用默认实现
	protected static PlatformSdkModel _instance = null;
	public static PlatformSdkModel instance() {
		if (_instance == null) {
			debugLog("_instance is null, will use default PlatformSdkModel");
			// The fallback is stored back into _instance, so it is created once and every later
			// call returns that same object.
			_instance = new PlatformSdkModel_Default();
		}
		
		return _instance;
	}
	
	
	/*-----------------------------------------------------
	 * init&destroy
	 * 初始化模型
	 * 销毁模型
	 */
	
	public abstract void initModel();
	public abstract void destroyModel();
	
	
	/*-----------------------------------------------------
	 * loginSdk
	 * 平台SDK登陆
	 * pay
	 * 平台SDK支付
	 */
	
	public abstract void loginSdk();
	public abstract void pay(String sPayInfo);
	
	
	/*-----------------------------------------------------
	 * 其他平台方法
	 */
	
	public abstract void logLoginFinish(String sUserId);
	public abstract void logSelectServer(String sRoleLevel, String sUserName, String sServerId);
	public abstract void logCreateRole(String sRoleId, String sRoleName, String sServerId, String sServerName);
	public abstract void logEnterGame(String sRoleId, String sRoleName, String sRoleLevel, String sServerId, String sServerName);
	public abstract void logRoleLevel(String sRoleLevel, String sServerId);
    public abstract boolean showUserCenter();
    public abstract boolean showPlatformExitDialog();
	public abstract void logoutSdk();
	public abstract boolean switchUser();
	public abstract void exit();
	public abstract void checkAndUpdateVersion();
	/**
	 * The default implementation returns null here and from getPlatformName, so callers must not
	 * assume a non-null id or name.
	 */
	public abstract String getPlatformId();
	public abstract String getPlatformName();
	
	
	/*-----------------------------------------------------
	 * 以下方法对应Activity的相应life cycle方法
	 */
	
	public abstract void onStart();
	public abstract void onRestart();
	public abstract void onStop();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onDestroy();
	/**
	 * Receives the Activity's request and result codes and intent unchanged, so an implementation
	 * can match results it started itself.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent data);
	
	
	/*-----------------------------------------------------
	 * Misc
	 */
	private static void debugLog(String sMsg) {
		// android Log
		Log.d(TAG, sMsg);
		
		// unity Log
		UnityLogModel.instance().log(TAG + ":" + sMsg);
	}
}
