/*
 * A Runnable that shows the message given at construction as a short toast on the current Unity
 * activity whenever it runs.
 */
package com.tornelor.union.util;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ToastNoticeRunable implements Runnable {
	private String _log;

	public ToastNoticeRunable(String log)
	{
		this._log = log;
	}

	@Override
	public void run() 
	{
		Activity act = UnityPlayer.currentActivity;
		Toast.makeText(act, this._log, Toast.LENGTH_SHORT).show();
	}
}
