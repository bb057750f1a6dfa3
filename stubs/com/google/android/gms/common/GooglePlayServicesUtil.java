// Stand-in for Google Play services' GooglePlayServicesUtil. No machine here has the Play services
// app, and the served client library only talks to that app: this stand-in reports it usable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return SUCCESS;
	}

	// Missing, outdated and disabled services can be put right by the user.
	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED || errorCode == SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services error: " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
