/*
 * Shows a local notification when a scheduled broadcast arrives, unless a shared-preferences flag
 * says the game is running. When the screen is off, it first takes a static screen wake lock for
 * ten seconds so the device lights up. It then builds a notification from the intent's Title and
 * Message extras; tapping it opens MainActivity through a parent back stack. The Local_Push_ID
 * extra is both the notification ID and the PendingIntent request code.
 */
package com.GarveTix.SFIM_IAP.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.GarveTix.SFIM_IAP.MainActivity;
import com.GarveTix.SFIM_IAP.R;
import com.GarveTix.SFIM_IAP.util.Util_Names;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

public class Receiver_LocalPush extends BroadcastReceiver
{
	//--------------------------------------------------------------------------

	private static PowerManager.WakeLock sCpuWakeLock;


	//--------------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The check comes first, so a running game gets neither a notification nor a screen
		// wake-up.
		boolean     bRun = Util_SharedPreferences.GetGameRunning(context);
		if (bRun == true)
		{
			Log.d("Unity", "Game is running");
			return;
		}

		boolean IsWaked = false;
		// isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			IsWaked = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
		else
			IsWaked = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();

		// Wake the screen briefly so the notification is noticed
		if (!IsWaked)
		{
			// The static field holds only one lock, so a lock left from an earlier broadcast is
			// released before a new one replaces it.
			if (sCpuWakeLock != null)
			{
				sCpuWakeLock.release();
				sCpuWakeLock = null;
			}

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, context.getPackageName());
			// The 10000 ms timeout releases the lock by itself after ten seconds, with no later
			// release call needed.
			sCpuWakeLock.acquire(10000);
		}

		String title = intent.getStringExtra("Title");
		String message = intent.getStringExtra("Message");
		// When the extra is missing, the ID defaults to Util_Names._ID_GOLD_GACHA_LOCAL_PUSH, so
		// all such broadcasts share one notification slot.
		int notiID = intent.getIntExtra("Local_Push_ID", Util_Names._ID_GOLD_GACHA_LOCAL_PUSH);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(notificationIntent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notiID, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder.setContentTitle(title)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setSmallIcon(R.drawable.ic_stat_ic_notification_white)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentText(message)
				.setTicker(title)
				.setContentIntent(pendingIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an ID that is already shown replaces that notification instead of adding a
		// second one.
		notificationManager.notify(notiID, notification);
	}
}
