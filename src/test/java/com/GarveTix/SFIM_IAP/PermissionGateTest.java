/*
 * Exercises CheckPermissionsActivity, the screen that asks for storage and phone-state permissions
 * before it starts MainActivity. Pressing its button removes the explanation views and requests
 * both permissions with code 10002; the result handler stores the outcome and starts the game, or
 * shows a retry dialog when storage is denied. An isRestart extra, or a stored
 * ShowRequestPermissions of false, makes the gate start the game without showing the screen.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest extends Plugin
{
	static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	static final String PHONE = "android.permission.READ_PHONE_STATE";
	/**
	 * Answers passed to onRequestPermissionsResult as if the user had made them.
	 */
	static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

	CheckPermissionsActivity gate()
	{
		// Each call builds a fresh gate through create, start and resume.
		return Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
	}

	@Test
	public void buttonRemovesTheScreenAndAllGrantedStartsTheGame()
	{
		CheckPermissionsActivity gate = gate();
		assertNotNull(gate.findViewById(R.id.permission_view));

		gate.findViewById(R.id.permission_btn).performClick();
		assertNull(gate.findViewById(R.id.permission_view));
		assertNull(gate.findViewById(R.id.permission_btn));
		// Both permissions are asked for in one request, storage first.
		assertArrayEquals(new String[] { STORAGE, PHONE }, shadowOf(gate).getLastRequestedPermission().requestedPermissions);
		assertEquals(10002, shadowOf(gate).getLastRequestedPermission().requestCode);

		gate.onRequestPermissionsResult(10002, new String[] { STORAGE, PHONE }, new int[] { GRANTED, GRANTED });
		// When everything is granted, the flag is stored false so that the screen is not shown
		// again.
		assertFalse(gate.getSharedPreferences("InternalSettings", Context.MODE_PRIVATE).getBoolean("ShowRequestPermissions", true));
		// This stored grant is what later lets the metadata reply carry the phone number.
		assertTrue(Util_SharedPreferences.Get_PermissionGranted_ReadPhoneState(gate));
		assertNotNull(nextGameStarted());
	}

	@Test
	public void permissionResultBranches()
	{
		// Storage denied: the re-request dialog, whose retry asks for storage alone.
		CheckPermissionsActivity gate = gate();
		gate.onRequestPermissionsResult(10002, new String[] { STORAGE, PHONE }, new int[] { DENIED, GRANTED });
		// Denied storage holds the game back.
		assertNull(nextGameStarted());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button retries with storage alone; settle lets the posted request run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertArrayEquals(new String[] { STORAGE }, shadowOf(gate).getLastRequestedPermission().requestedPermissions);

		// A result for another request code is ignored.
		gate = gate();
		// A result for request code 1 starts nothing.
		gate.onRequestPermissionsResult(1, new String[] { STORAGE, PHONE }, new int[] { GRANTED, GRANTED });
		assertNull(nextGameStarted());

		// Phone state denied alone does not hold the game back.
		gate = gate();
		gate.onRequestPermissionsResult(10002, new String[] { STORAGE, PHONE }, new int[] { GRANTED, DENIED });
		assertNotNull(nextGameStarted());
	}

	@Test
	public void restartOrNothingMissingStartsTheGameAtOnce()
	{
		// With isRestart the game starts at once and the button is never shown.
		CheckPermissionsActivity restart = Robolectric.buildActivity(CheckPermissionsActivity.class,
				new Intent(app, CheckPermissionsActivity.class).putExtra("isRestart", true)).setup().get();
		assertNotNull(nextGameStarted());
		assertNull(restart.findViewById(R.id.permission_btn));

		// With both permissions already held, a fresh gate starts the game without showing the
		// button.
		shadowOf(app).grantPermissions(STORAGE, PHONE);
		gate();
		assertNotNull(nextGameStarted());

		// Once the flag is stored false the screen is not shown again, even with a permission missing.
		shadowOf(app).denyPermissions(STORAGE);
		// This gate stores false while storage is denied and starts nothing itself.
		gate().UpdateShowRequestPermissionsView(false);
		assertNull(nextGameStarted());
		// The next gate reads the stored false and goes straight to the game.
		gate();
		assertNotNull(nextGameStarted());
	}
}
