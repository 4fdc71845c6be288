/*
 * Stand-in for the Unity engine's UnityPlayer, which hosts this code on a device and is not
 * rebuilt here. It keeps the current activity and writes each message the game would receive as
 * one log line under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
