/*
 * Drives the remote-push path under Robolectric: a listener service built per test receives
 * bundles made by push, and the notifications it posts are read back by id with posted. It also
 * checks how Data_GCM reads fields and the fttstyle value out of a bundle, how the stored
 * notification id wraps, and the JSON that Util_JsonConverter reads and writes. Posting depends on
 * the game-running flag in shared preferences, so the first test sends its visible pushes before
 * it sets that flag.
 */
package com.GarveTix.SFIM_IAP.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.GarveTix.SFIM_IAP.Plugin;
import com.GarveTix.SFIM_IAP.util.Util_JsonConverter;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest extends Plugin
{
	/**
	 * Reads the arguments as alternating keys and values, all stored as strings; an odd count
	 * throws ArrayIndexOutOfBoundsException when it reaches the last key.
	 */
	static Bundle push(String... keyValues)
	{
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2)
			b.putString(keyValues[i], keyValues[i + 1]);
		return b;
	}

	Notification posted(int id)
	{
		// Gives the notification the shadow manager holds under this id, or null when none was
		// posted under it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void pushesShowOnlyWhileTheGameIsNotRunning() throws Exception
	{
		GCM_ListenerService listener = Robolectric.buildService(GCM_ListenerService.class).create().get();
		// Pushes posted while the game is not running get ids 0 and 1 in arrival order.
		listener.onMessageReceived("100000000001", push("fttbar", "Event", "alert", "Started"));
		// An fttimagesrc key makes this one a big-picture notification even though its image
		// address is on the local host.
		listener.onMessageReceived("100000000001", push("fttbar", "Sale", "alert", "Gems", "fttimagesrc", "http://127.0.0.1:9/banner.png"));
		// Runs the queued looper work so both notifications are posted before they are read.
		settle();

		assertEquals("Event", posted(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Started", posted(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Sale", posted(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Notification.BigPictureStyle.class.getName(), posted(1).extras.getString(Notification.EXTRA_TEMPLATE));
		// Sending each content intent only has to complete without throwing.
		posted(0).contentIntent.send();    // the user taps one; the other still opens the game
		posted(1).contentIntent.send();

		// Once the flag is set, a push posts nothing, so id 2 stays empty.
		Util_SharedPreferences.SetGameRunning(app, true);
		listener.onMessageReceived("100000000001", push("fttbar", "Hidden", "alert", "Running"));
		settle();
		assertNull(posted(2));
	}

	@Test
	public void bundleFieldsAndStyle()
	{
		// fttstyle "bc:#FF0000,#00FF00:tc" yields title color #FF0000 and message color #00FF00,
		// badge "3" becomes the int 3, and sound "chime" still gives the default notification
		// sound.
		Bundle b = push("fttbar", "T", "alert", "M", "fttstyle", "bc:#FF0000,#00FF00:tc", "badge", "3", "sound", "chime");
		Data_GCM d = new Data_GCM();
		d.FromBundle(b, app);
		assertEquals("T", d.Title);
		assertEquals("M", d.Message);
		assertEquals(3, d.Badge);
		assertEquals("#FF0000", d.Color_Title);
		assertEquals("#00FF00", d.Color_Message);
		assertFalse(d.isImageNoti);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), d.SoundURI);
		// The small icon is looked up by resource name in the app's own package and must resolve
		// to a nonzero id.
		assertEquals(app.getResources().getIdentifier("ic_stat_ic_notification_white", "drawable", app.getPackageName()), d.SmallIconID);
		assertTrue(d.SmallIconID != 0);

		Data_GCM image = new Data_GCM();
		// The key alone, even with an empty value, marks an image notification.
		image.FromBundle(push("fttimagesrc", ""), app);
		assertTrue(image.isImageNoti);
	}

	@Test
	public void notificationIdWrapsAfter1001()
	{
		// Seeds the stored counter at 1000 so that the next two updates show the wrap.
		app.getSharedPreferences("InternalSettings", Context.MODE_PRIVATE).edit().putInt("Notification_IDs", 1000).commit();
		Util_SharedPreferences.UpdateNotificationID(app);
		assertEquals(1001, Util_SharedPreferences.GetNotificationID(app));
		Util_SharedPreferences.UpdateNotificationID(app);
		// 1000 goes to 1001 and then wraps to 0 on the next update.
		assertEquals(0, Util_SharedPreferences.GetNotificationID(app));
	}

	@Test
	public void jsonAsUnityReceivesAndSendsIt() throws Exception
	{
		Data_LocalPushInfo info = Util_JsonConverter.GetLocalPushInfoFromJson("{\"id\":7,\"title\":\"T\",\"remainTimeSec\":30}");
		assertEquals(7, info.id);
		// A missing message field reads as the empty string.
		assertEquals("", info.message);
		assertEquals(30, info.remainTimeSec);
		// Malformed JSON gives null and records error text; the test expects that text on the
		// first read and an empty string on the second.
		assertNull(Util_JsonConverter.GetLocalPushInfoFromJson("{id:"));
		assertFalse(Util_JsonConverter.GetException().isEmpty());
		assertEquals("", Util_JsonConverter.GetException());

		// The arguments go in by position: the third becomes nGoogle_Code and the fifth
		// strGcmToken, five fields in all.
		JSONObject token = new JSONObject(Util_JsonConverter.ConvertJson_Get_GCM_Token(false, 2, 9, "msg", "tok"));
		assertEquals(5, token.length());
		assertEquals(9, token.getInt("nGoogle_Code"));
		assertEquals("tok", token.getString("strGcmToken"));
		// A null ADID leaves the strADID key out rather than writing a null value.
		assertFalse(new JSONObject(Util_JsonConverter.ConvertJson_GetADID(false, null)).has("strADID"));
	}
}
