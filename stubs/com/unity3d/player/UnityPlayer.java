// Stand-in for the Unity engine's UnityPlayer (Unity is not served by any registry).
// It keeps the activity that Unity runs in and, in place of the engine's message queue, writes
// each message sent to a game object as one log line under TAG.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
