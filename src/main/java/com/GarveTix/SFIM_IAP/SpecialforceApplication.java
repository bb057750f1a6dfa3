package com.GarveTix.SFIM_IAP;

import android.app.Activity;
import android.app.Application;

/**
 * The application class named in the manifest. MainActivity hands it the activity in front.
 */
public class SpecialforceApplication extends Application
{
	static Activity currentActivity = null;

	public static void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}
}
