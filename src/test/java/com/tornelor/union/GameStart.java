package com.tornelor.union;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part, as Android launches the game on a device, and prints each
 * message the game sent to Unity. Run it with mvn -q test -Dtest=GameStart.
 */
public class GameStart extends GameTestBase {
	@Test
	public void start() {
		launch();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			if (item.type == Log.INFO)
				System.out.println("Unity <- " + item.msg);
	}
}
