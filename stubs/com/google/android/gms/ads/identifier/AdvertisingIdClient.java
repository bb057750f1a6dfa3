// Stand-in for Google Play services' AdvertisingIdClient (the id comes from the Play services app on a
// phone). This device's advertising id is a random UUID made once and kept in its own preferences file.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		SharedPreferences sp = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		String id = sp.getString("adid_key", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			sp.edit().putString("adid_key", id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info
	{
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking)
		{
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return limitAdTracking;
		}
	}
}
