/*
 * Checks that the launcher path in startGame yields a MainActivity with the game-running flag set,
 * an IAB module created and Play services marked usable.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertTrue;

import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Plugin
{
	@Test
	public void launcherWithPermissionsGrantedStartsAnInitialisedGame()
	{
		MainActivity main = startGame().get();

		assertTrue(Util_SharedPreferences.GetGameRunning(main));
		assertTrue(main.mIAB_Module != null && main.bCanUsePlayService);
	}
}
