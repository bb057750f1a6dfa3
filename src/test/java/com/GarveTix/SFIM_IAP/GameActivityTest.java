/*
 * Checks MainActivity once it has been started through the permission gate: the game-running flag
 * follows pause, resume, focus and destroy; connectivity broadcasts reach Unity as codes;
 * NetworkUtil classifies the active network; and the dialog helpers, the time-zone getters and log
 * forwarding each work. network replaces the shadow connectivity manager's active network,
 * broadcasts CONNECTIVITY_ACTION and then settles, so the receivers have run before the test
 * asserts.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.GarveTix.SFIM_IAP.network.NetworkUtil;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends Plugin
{
	@Test
	public void lifecycleKeepsTheGameRunningFlag()
	{
		ActivityController<MainActivity> game = startGame();
		// startGame leaves the game activity recorded as SpecialforceApplication.currentActivity.
		assertSame(game.get(), SpecialforceApplication.currentActivity);
		assertTrue(Util_SharedPreferences.GetGameRunning(app));

		game.pause();
		assertFalse(Util_SharedPreferences.GetGameRunning(app));
		game.resume();
		// Losing focus clears the flag even while the activity is resumed, and regaining focus
		// sets it again.
		game.get().onWindowFocusChanged(false);
		assertFalse(Util_SharedPreferences.GetGameRunning(app));
		game.get().onWindowFocusChanged(true);
		assertTrue(Util_SharedPreferences.GetGameRunning(app));
		game.pause().stop().destroy();
		assertFalse(Util_SharedPreferences.GetGameRunning(app));
	}

	void network(NetworkInfo info)
	{
		// A null info means there is no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	static NetworkInfo info(int type, NetworkInfo.State state)
	{
		// The detailed state is always CONNECTED; the state argument sets the coarse state, and a
		// CONNECTING wifi still counts as not connected.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
	}

	@Test
	public void networkChangesReachUnityOncePerChange()
	{
		startGame();
		network(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		// A second identical wifi change sends nothing: the expected list holds a single "2" for
		// the two wifi broadcasts.
		network(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		network(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		network(null);
		// Codes in broadcast order: wifi 2, mobile 3, no network 1.
		assertEquals(Arrays.asList("2", "3", "1"), sent("P2U_NetworkChange_Notice"));
	}

	@Test
	public void networkUtilMapsOnlyConnectedWifiAndMobile()
	{
		// No game is started here, because NetworkUtil reads the connectivity manager directly;
		// connected ethernet still maps to not connected.
		network(info(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
		assertEquals(NetworkUtil.NETWORK_NOT_CONNECTED, NetworkUtil.getConnectivityStatus(app));
		network(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
		assertEquals(NetworkUtil.NETWORK_NOT_CONNECTED, NetworkUtil.getConnectivityStatus(app));
		network(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertEquals(NetworkUtil.NETWORK_MOBILE, NetworkUtil.getConnectivityStatus(app));
	}

	@Test
	public void dialogsTimeZoneAndLog()
	{
		MainActivity main = startGame().get();
		// The dialog helpers are static and show their dialogs without being passed an activity.
		MainActivity._activeWarningDialog("Notice", "Maintenance");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals("Maintenance", shadowOf(warning).getMessage());
		MainActivity._activeErrorDialog("Error", "No server");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle());
		// The error dialog cannot be dismissed with back.
		assertFalse(shadowOf(error).isCancelable());

		// The default time zone is process-wide, so it is restored in finally even when an
		// assertion fails.
		TimeZone saved = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			// The offset is a sign, two-digit hours, a colon and minutes: 5.5 hours ahead gives
			// +05:30, and 5 hours behind gives -05:00.
			assertEquals("+05:30", main.getCurrentTimezoneOffset());
			assertEquals("Asia/Kolkata", main.getCurrentTimezoneID());
			TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
			assertEquals("-05:00", main.getCurrentTimezoneOffset());
		}
		finally
		{
			TimeZone.setDefault(saved);
		}

		main.AndroidLog("from Unity");
		// AndroidLog writes under the Unity tag; only the newest entry is checked.
		assertEquals("from Unity", ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg);
	}
}
