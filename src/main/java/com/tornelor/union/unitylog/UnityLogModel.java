/*
 * Sends log text to the Unity object named by _csObjectName by calling its method _csLogMethodName
 * through UnitySendMessage, using one lazily created instance; a failed send only prints a stack
 * trace.
 */
package com.tornelor.union.unitylog;

import com.unity3d.player.UnityPlayer;

public class UnityLogModel {
	public static String _csObjectName = "_PlatformSDK";

	protected String _csLogMethodName = "Log";

	private static UnityLogModel _instance = null;
    
	public static UnityLogModel instance() {
		if (_instance == null) {
			_instance = new UnityLogModel();
		}
		return _instance;
	}
	
	public void log(String message) {
		try {
			UnityPlayer.UnitySendMessage(_csObjectName, _csLogMethodName, message);
		}
		catch(Exception e) {
			e.printStackTrace(); // display in android log info
		}
	}
}
