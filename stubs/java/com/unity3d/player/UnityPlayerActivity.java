/*
 * Stand-in for the Unity engine's UnityPlayerActivity, which is not rebuilt here: it sets
 * UnityPlayer.currentActivity and gives the window a plain content view where Unity draws.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new FrameLayout(this));
	}
}
