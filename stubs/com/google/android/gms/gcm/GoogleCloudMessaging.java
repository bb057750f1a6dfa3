// Stand-in for Google Play services' GoogleCloudMessaging: the scope under which GCM tokens are issued.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
