/*
 * Holds one Handler made with the no-argument constructor, so it is bound to the Looper of the
 * thread that first calls instance(), and posts Runnables to it now or after a delay.
 */
package com.tornelor.union.util;

import android.os.Handler;

public class MainThreadHandler {

	private static MainThreadHandler _instance  = null;
	
	private Handler _handler = new Handler();
	
	public static MainThreadHandler instance()
	{
		if(_instance == null)
		{
			_instance = new MainThreadHandler();
		}
		return _instance;
	}
	
	public void post(Runnable r)
	{
		_handler.post(r);
	}
	
	public void postDelayed(Runnable r,long dt)
	{
		_handler.postDelayed(r, dt);
	}
}
