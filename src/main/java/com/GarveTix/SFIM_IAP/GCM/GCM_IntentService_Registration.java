/*
 * Fetches a GCM registration token on the IntentService worker thread and announces it inside the
 * app as a local broadcast "GCM_RegistrationComplete" with the extra "token". The sender ID comes
 * from a string resource looked up by name. On IOException the broadcast still goes out with a
 * null token, so receivers must handle null.
 */
package com.GarveTix.SFIM_IAP.GCM;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;


public class GCM_IntentService_Registration extends IntentService
{
	private static final String _TAG = "GCM_IntentService_Registration";

	public GCM_IntentService_Registration()
	{
		super(_TAG);
	}

	@SuppressLint("LongLogTag")
	@Override
	protected void onHandleIntent(Intent intent)
	{
		InstanceID instanceID = InstanceID.getInstance(this);
		String token = null;

		try
		{
			// The lock is the interned string literal, so token requests are serialized with any
			// other code in the process that locks the same string.
			synchronized (_TAG)
			{
				Resources res = this.getResources();
				// The app must define value_gcm_defaultSenderId. getString with ID 0 throws, and
				// only IOException is caught.
				int resID_DefaultSenderID =  res.getIdentifier("value_gcm_defaultSenderId", "string",  this.getPackageName());


				String default_senderId = this.getString(resID_DefaultSenderID);
				String scope = GoogleCloudMessaging.INSTANCE_ID_SCOPE;
				token = instanceID.getToken(default_senderId, scope, null);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Intent registrationComplete = new Intent("GCM_RegistrationComplete");
		registrationComplete.putExtra("token", token);
		LocalBroadcastManager.getInstance(GCM_IntentService_Registration.this).sendBroadcast(registrationComplete);
	}
}
