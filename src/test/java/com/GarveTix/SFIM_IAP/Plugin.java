package com.GarveTix.SFIM_IAP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the game as the launcher does and reads what Unity was sent. */
public abstract class Plugin
{
	protected Application app;
	protected PlayBillingStandIn store;

	@Before
	public void setUpPlugin()
	{
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		store = new PlayBillingStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), store);
		// LocalBroadcastManager is a process-wide singleton: receivers of earlier tests' games must not hear this test.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** The launcher's permission gate, its button pressed and every permission allowed, then the MainActivity it starts. */
	protected ActivityController<MainActivity> startGame()
	{
		CheckPermissionsActivity gate = Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
		gate.findViewById(R.id.permission_btn).performClick();
		String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		gate.onRequestPermissionsResult(10002, asked, new int[asked.length]);   // 0: PERMISSION_GRANTED
		return Robolectric.buildActivity(MainActivity.class, nextGameStarted()).setup();
	}

	/** The next started activity that is the game, or null; others (a permission request) are passed over. */
	protected Intent nextGameStarted()
	{
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
			if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()))
				return next;
		return null;
	}

	/** Runs what is due on every looper. */
	protected static void settle()
	{
		for (int pass = 0; pass < 2; pass++)
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper.getThread().isAlive())
					shadowOf(looper).idle();
	}

	/** The messages sent to gameObject.method, oldest first. */
	protected static List<String> sent(String gameObject, String method)
	{
		settle();
		List<String> messages = new ArrayList<>();
		String prefix = gameObject + "." + method + ": ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			if (item.msg.startsWith(prefix))
				messages.add(item.msg.substring(prefix.length()));
		return messages;
	}

	protected static List<String> sent(String method)
	{
		return sent("AndroidPlugin", method);
	}
}
