/*
 * Launching the activity must pick FNSdkModel as the PlatformSdkModel singleton, register the
 * activity as UnityPlayer.currentActivity and send CheckBinaryVersionFinished exactly once.
 */
package com.tornelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tornelor.union.fnsdk.FNSdkModel;
import com.tornelor.union.platformsdk.PlatformSdkModel;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void launchChoosesFnSdkAndFinishesTheVersionCheck() {
		launch();
		assertTrue(PlatformSdkModel.instance() instanceof FNSdkModel);
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(1, unity("CheckBinaryVersionFinished").size());
	}
}
