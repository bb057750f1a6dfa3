/*
 * Receives GCM pushes and shows them as system notifications unless shared preferences flag the
 * game as running. Each message is parsed into Data_GCM, and if the screen is off, a ten-second
 * wake lock turns it on. On Jelly Bean and later, a message with an image URL goes through an
 * AsyncTask that downloads the bitmap off the main thread and then posts a big-picture
 * notification; other messages are posted at once. Both paths read a notification ID from shared
 * preferences, use it for notify and as the pending intent's request code, then advance it.
 * Tapping either kind opens MainActivity.
 */
package com.GarveTix.SFIM_IAP.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.GarveTix.SFIM_IAP.MainActivity;
import com.GarveTix.SFIM_IAP.R;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public class GCM_ListenerService extends GcmListenerService 
{
	private static final String _TAG = "GCM_ListenerService";
	/**
	 * Static so that a lock left from an earlier message can still be found and released before a
	 * new one is made; at most one is held through this field.
	 */
	private static PowerManager.WakeLock sCpuWakeLock;
	
	public GCM_ListenerService()
	{
		super();
	}
	
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Data_GCM notiData = new Data_GCM();
		notiData.FromBundle(data, this);
		
		boolean bRun = Util_SharedPreferences.GetGameRunning(this);
		
		// While the game runs, the message is only logged and no notification is shown.
		if(bRun)
		{
			Log.d("Unity", "Game is running");
		}
		else
		{
			boolean isWaked = false;
			
			// isInteractive exists from API 20 (KITKAT_WATCH); older releases use isScreenOn.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			{
				isWaked = ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).isInteractive();
			}
			else
			{
				isWaked = ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).isScreenOn();
			}
			
			if(isWaked == false) 
			{
				if(sCpuWakeLock != null)
				{
					sCpuWakeLock.release();
					sCpuWakeLock = null;
				}

				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				// SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
				// ON_AFTER_RELEASE keeps it lit briefly after release. acquire(10000) lets the
				// lock time out on its own after 10 seconds.
				sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, this.getPackageName());
				sCpuWakeLock.acquire(10000);
			}
			
			// BigPictureStyle needs API 16. Below it, image messages fall through to a plain
			// notification without the image.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notiData.isImageNoti)
			{
				_notiBigPictureStyleFromURL nBPSFU = new _notiBigPictureStyleFromURL(this);				
				nBPSFU.execute(notiData);						
			}
			else
			{
				NotificationManager notiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
				int notiID = Util_SharedPreferences.GetNotificationID(this);
				
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
				// stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// The notification's ID is its request code, so each keeps its own one-shot intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, notiID, intent, PendingIntent.FLAG_ONE_SHOT);

				Notification noti = new Notification.Builder(this)
				        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				        .setSmallIcon(R.drawable.ic_stat_ic_notification_white)
						.setPriority(Notification.PRIORITY_MAX)
				        .setContentTitle(notiData.Title)
				        .setContentText(notiData.Message)
						.setTicker(notiData.Title)
						.setDefaults(Notification.DEFAULT_ALL)
						.setSound(notiData.SoundURI)
						.setNumber(notiData.Badge)
						.setContentIntent(pendingIntent)
						.setAutoCancel(true)
				        .build();

				notiManager.notify(notiID, noti);

				// Advancing the ID after notify lets the next message take a new slot instead of
				// replacing this one.
				Util_SharedPreferences.UpdateNotificationID(this);
			}
		}
	}
	
	/**
	 * Inner, not static, so onPostExecute can reach GCM_ListenerService.this for resources.
	 */
	class _notiBigPictureStyleFromURL extends AsyncTask<Data_GCM, Void, Boolean>
	{	
		Context ctx = null;
		Data_GCM notiData = null;
		
		
		public _notiBigPictureStyleFromURL(Context context)
		{
			this.ctx = context;
		}
		
		@Override
		protected Boolean doInBackground(Data_GCM... params) 
		{
			// The bitmap is written into the same Data_GCM that was passed in; onPostExecute reads
			// it back through this field.
			notiData = params[0];
			HttpURLConnection connection = null;
			
			try
			{
			    URL url = new URL(notiData.ImgURL);
			    connection = (HttpURLConnection)url.openConnection();
			    connection.setDoInput(true);
			    connection.connect();
			    
			    InputStream in = connection.getInputStream();
			    notiData.Image = BitmapFactory.decodeStream(in);
			    
			    return true;
			} 
			catch (MalformedURLException e)
			{
			    e.printStackTrace();			
			} 
			catch (IOException e)
			{
			    e.printStackTrace();			
			}
			finally
			{
			    if(connection != null)
			        connection.disconnect();
			}
			
			// On failure Image stays null. onPostExecute does not check the result and builds the
			// notification anyway.
			return false;			
		}
		
		@Override 
        protected void onPostExecute(Boolean result) 
		{
            super.onPostExecute(result);
            
            
            // Any exception while building or posting is printed, and the notification is dropped.
            try
            {
            	NotificationManager notiManager = (NotificationManager)this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(this.ctx, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                int notiID = Util_SharedPreferences.GetNotificationID(this.ctx);
                
                PendingIntent pendingIntent = PendingIntent.getActivity(this.ctx, notiID, intent, PendingIntent.FLAG_ONE_SHOT);
                
            	
                // The style wraps the builder. The expanded view shows the downloaded image, with
                // the title and text repeated as big title and summary.
                Notification n = new Notification.BigPictureStyle(
    					new Notification.Builder(this.ctx)
    					.setLargeIcon(BitmapFactory.decodeResource(GCM_ListenerService.this.getResources(), R.drawable.ic_launcher))
    					.setSmallIcon(R.drawable.ic_stat_ic_notification_white)
						.setPriority(Notification.PRIORITY_MAX)
    					.setContentTitle(notiData.Title)
    					.setContentText(notiData.Message)
    					.setTicker(notiData.Title)
						.setDefaults(Notification.DEFAULT_ALL)
						.setSound(notiData.SoundURI)
						.setNumber(notiData.Badge)
						.setContentIntent(pendingIntent)
                		.setAutoCancel(true))
    					.bigPicture(notiData.Image)
    					.setBigContentTitle(notiData.Title)
    					.setSummaryText(notiData.Message)
    					.build();
                
                notiManager.notify(notiID, n);
                
                Util_SharedPreferences.UpdateNotificationID(this.ctx);                
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            }
		}
	}
}
