/*
 * Covers what GetAndroidMetaData sends Unity and the GCM token and advertising-id requests it
 * starts, along with local pushes scheduled as alarms and posted as notifications, and the stored
 * push-deny settings. Each reply is a JSON string that sent reads back and last parses. The phone
 * number is reported only while READ_PHONE_STATE is held and the gate has stored it as granted;
 * startGame passes the gate with every permission allowed, so the tests change one of these
 * afterwards.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.GarveTix.SFIM_IAP.GCM.GCM_IntentService_Registration;
import com.GarveTix.SFIM_IAP.GCM.GCM_ListenerService_InstanceID;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataAndLocalPushTest extends Plugin
{
	static JSONObject last(List<String> messages) throws Exception
	{
		// Parses the newest message; an empty list throws IndexOutOfBoundsException.
		return new JSONObject(messages.get(messages.size() - 1));
	}

	@Test
	public void metadataCarriesTheNumberGrantedThroughTheGate() throws Exception
	{
		MainActivity main = startGame().get();
		// The number has to be set before the call, since the reply is built during it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		main.GetAndroidMetaData();

		JSONObject meta = last(sent("OnCompleteGetAndroidMetaData"));
		assertTrue(meta.getBoolean("bSuccess"));
		assertEquals("com.GarveTix.SFIM_IAP", meta.getString("strPackageName"));
		assertEquals("+821012345678", meta.getString("strPhoneNumber"));
		assertEquals(35, meta.getInt("androidVersion"));
	}

	@Test
	public void metadataBranches() throws Exception
	{
		// Granted through the gate, every phone permission since revoked: nothing is sent.
		MainActivity main = startGame().get();
		// With the permission revoked after the gate, no reply is sent at all, not even a failure.
		shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
		main.GetAndroidMetaData();
		assertTrue(sent("OnCompleteGetAndroidMetaData").isEmpty());

		// Play services unusable: failure 5.
		main.bCanUsePlayService = false;
		// A failure reply arrives while the permission is still denied, so the play-services check
		// runs before the permission check.
		main.GetAndroidMetaData();
		assertFalse(last(sent("OnCompleteGetAndroidMetaData")).getBoolean("bSuccess"));
		assertEquals(5, last(sent("OnCompleteGetAndroidMetaData")).getInt("nP2U_MsgNo"));

		// Allowed, but never through the gate: no number.
		main.bCanUsePlayService = true;
		// Clears the stored gate flag while the runtime permission is granted, which gives success
		// with an empty number.
		Util_SharedPreferences.Set_PermissionGranted_ReadPhoneState(app, false);
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		main.GetAndroidMetaData();
		assertTrue(last(sent("OnCompleteGetAndroidMetaData")).getBoolean("bSuccess"));
		assertEquals("", last(sent("OnCompleteGetAndroidMetaData")).getString("strPhoneNumber"));
	}

	void runStartedServices()
	{
		// Drains the started services; each must be the registration service, is run through
		// onStartCommand, and is settled so that its reply reaches Unity.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
		{
			assertEquals(GCM_IntentService_Registration.class.getName(), i.getComponent().getClassName());
			Robolectric.buildService(GCM_IntentService_Registration.class, i).create().startCommand(0, 1);
			settle();
		}
	}

	@Test
	public void metadataStartsTheTokenAndAdvertisingIdRequests() throws Exception
	{
		startGame().get().GetAndroidMetaData();
		// The advertising-id reply arrives without running any service, while the token needs the
		// registration service to run.
		JSONObject adid = last(sent("OnCompleteGetADID"));
		assertTrue(adid.getBoolean("bSuccess"));
		assertFalse(adid.getString("strADID").isEmpty());

		runStartedServices();
		JSONObject token = last(sent("OnCompleteGetGCMToken"));
		assertTrue(token.getBoolean("bSuccess"));
		assertFalse(token.getString("strGcmToken").isEmpty());

		// A token refresh registers again; the same sender gets the same token.
		Robolectric.buildService(GCM_ListenerService_InstanceID.class).create().get().onTokenRefresh();
		runStartedServices();
		// Two token replies in total, and both carry the same token.
		assertEquals(2, sent("OnCompleteGetGCMToken").size());
		assertEquals(token.getString("strGcmToken"), last(sent("OnCompleteGetGCMToken")).getString("strGcmToken"));
	}

	@Test
	public void localPushesEachFireTheirOwnNotification() throws Exception
	{
		ActivityController<MainActivity> game = startGame();
		MainActivity main = game.get();
		// Taken before scheduling: a 60-second push should trigger near now + 60000 ms, within the
		// 5000 ms tolerance.
		long now = System.currentTimeMillis();
		main.AddLocalPush("{\"id\":1010,\"title\":\"Stamina\",\"message\":\"Full\",\"remainTimeSec\":60}");
		main.AddLocalPush("{\"id\":1011,\"title\":\"Gacha\",\"message\":\"Free\",\"remainTimeSec\":120}");
		main.AddLocalPush("{\"id\":1012,\"title\":\"Later\",\"message\":\"Cancelled\",\"remainTimeSec\":180}");
		// Cancelling before the push is due removes its alarm, which leaves 2 alarms.
		main.CancelLocalPush(1012);    // not due yet: its alarm goes
		// Pausing clears the game-running flag before the alarms fire.
		game.pause();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The first scheduled alarm is the 60-second push.
		ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
		assertTrue(Math.abs(first.triggerAtTime - (now + 60000)) < 5000);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		settle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A local push is posted under its own id, here 1010.
		Notification stamina = shadowOf(nm).getNotification(1010);
		assertEquals("Stamina", stamina.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Full", stamina.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cancelling after the alarm has fired also removes the posted notification, while 1011
		// stays.
		main.CancelLocalPush(1010);
		assertNull(shadowOf(nm).getNotification(1010));
		assertEquals("Gacha", shadowOf(nm).getNotification(1011).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		stamina.contentIntent.send();    // the user taps one; the other still opens the game
		shadowOf(nm).getNotification(1011).contentIntent.send();
	}

	@Test
	public void pushSettingsAreStored()
	{
		// The first argument is stored as DenyGCM and the second as DenyNightGCM in
		// InternalSettings.
		startGame().get().SetGcmDeny(true, false);
		SharedPreferences sp = app.getSharedPreferences("InternalSettings", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("DenyGCM", false));
		assertFalse(sp.getBoolean("DenyNightGCM", true));
	}
}
