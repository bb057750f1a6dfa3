/*
 * Connects a Unity game to Android services. Unity calls the public methods for metadata, local
 * pushes, billing and push opt-outs, and the asynchronous results go back as JSON strings through
 * Util.SendMessageToUnity to named Unity callbacks. onCreate stores the activity in a static field
 * and runs Initialize, which creates the IABv3 module, checks Play services once and builds the
 * token receiver. onResume registers that receiver and a network receiver, onPause unregisters
 * them, and onDestroy releases billing. A metadata request sends up to three separate replies: the
 * GCM token from a background service, the advertising ID from an AsyncTask, and package and phone
 * data directly.
 */
package com.GarveTix.SFIM_IAP;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.GarveTix.SFIM_IAP.GCM.Data_LocalPushInfo;
import com.GarveTix.SFIM_IAP.GCM.GCM_IntentService_Registration;
import com.GarveTix.SFIM_IAP.IAB.Data_ConsumeInfo;
import com.GarveTix.SFIM_IAP.IAB.Data_PurchaseItemInfo;
import com.GarveTix.SFIM_IAP.IAB.IAB_ConsumeCallback;
import com.GarveTix.SFIM_IAP.IAB.IAB_InitializeCallback;
import com.GarveTix.SFIM_IAP.IAB.IAB_PurchaseCallback;
import com.GarveTix.SFIM_IAP.IAB.IAB_UpdateInventoryCallback;
import com.GarveTix.SFIM_IAP.IAB.IAB_Util;
import com.GarveTix.SFIM_IAP.IAB.IABv3;
import com.GarveTix.SFIM_IAP.network.NetworkChangeReceiver;
import com.GarveTix.SFIM_IAP.util.IabBroadcastReceiver;
import com.GarveTix.SFIM_IAP.util.IabHelper;
import com.GarveTix.SFIM_IAP.util.P2U_Message;
import com.GarveTix.SFIM_IAP.util.Util;
import com.GarveTix.SFIM_IAP.util.Util_Code;
import com.GarveTix.SFIM_IAP.util.Util_JsonConverter;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends UnityPlayerActivity implements IabBroadcastReceiver.IabBroadcastListener
{
	/**
	 * Set in onCreate and read by the static dialog and finish helpers, SetGcmDeny and the
	 * lifecycle methods, so all of them need onCreate to have run first.
	 */
	private static MainActivity context = null;
	/**
	 * Static billing helper handed in through RegistBroadcastReceiver; onActivityResult forwards
	 * billing results to it, and Destroy disposes and clears it.
	 */
	static IabHelper mIabHelper;
	IabBroadcastReceiver mBroadcastReceiver;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Created with the activity so onResume and onPause register and unregister the same instance
	 * every time.
	 */
	private BroadcastReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

	IABv3 mIAB_Module = null;

	/**
	 * Computed once by _checkPlayServices in Initialize; when false, _getAndroidMetaData sends a
	 * single failure reply and starts no token, advertising ID or phone lookup.
	 */
	boolean bCanUsePlayService = false;
	/**
	 * Starts true, so below Android 6.0 the phone number is always tried; on 6.0 and later
	 * _getAndroidMetaData overwrites it from the stored permission flag on each call.
	 */
	boolean bCanGetPhoneNumber = true;


	// For Get AndroidMetaData - U2A
	public void GetAndroidMetaData ()
	{
		_getAndroidMetaData();
	}

	// For Add Local Push - U2A
	public void AddLocalPush (String strData)
	{
		_addLocalPush(strData);
	}

	// For Cancel Local Push - U2A
	public void CancelLocalPush (int id)
	{
		_cancelLocalPush(id);
	}

	public void AndroidLog (String log)
	{
		Log.d("Unity", log);
	}

	public void IAB_Initialize ()
	{
		// Both outcomes reply to the same Unity callback, and the success flag and P2U code tell
		// them apart.
		mIAB_Module.Initialize(new IAB_InitializeCallback()
		{
			@Override
			public void onSuccess()
			{
				String Data = IAB_Util.ConvertToJson_IAB_Initialize(true, P2U_Message.SUCCESS, 0, "");
				Util.SendMessageToUnity("OnComplete_IAB_Initialize", Data);
			}

			@Override
			public void onFailure(int p2u_msg, int responseCode, String strMsg)
			{
				String Data = IAB_Util.ConvertToJson_IAB_Initialize(false, p2u_msg, responseCode, strMsg);
				Util.SendMessageToUnity("OnComplete_IAB_Initialize", Data);
			}
		});
	}

	public void IAB_UpdateInventory ()
	{
		mIAB_Module.UpdateInventory(new IAB_UpdateInventoryCallback()
		{
			@Override
			public void onSuccess(List<Data_PurchaseItemInfo> items)
			{
				String Data = IAB_Util.ConvertToJson_IAB_UpdateInventory(true, P2U_Message.SUCCESS, 0, "", items);
				Util.LogE("Unity", "UpdateInventory callback: " + Data);
				Util.SendMessageToUnity("OnComplete_IAB_UpdateInventory", Data);
			}

			@Override
			public void onFailure(int p2u_msg, int responseCode, String strMsg)
			{
				// An empty list is still passed on failure, so Unity gets JSON with the same shape
				// as on success.
				List<Data_PurchaseItemInfo> items = new ArrayList<Data_PurchaseItemInfo>();
				String Data = IAB_Util.ConvertToJson_IAB_UpdateInventory(false, p2u_msg, responseCode, strMsg, items);
				Util.SendMessageToUnity("OnComplete_IAB_UpdateInventory", Data);
			}
		});
	}

	public void IAB_Consume ()
	{
		mIAB_Module.Consume(new IAB_ConsumeCallback()
		{
			@Override
			public void onSuccess()
			{
				// Success carries an empty list; only the failure path lists the items that could
				// not be consumed.
				List<Data_ConsumeInfo> items = new ArrayList<Data_ConsumeInfo>();
				String Data = IAB_Util.ConvertToJson_P2U_IAB_Consume(true, P2U_Message.SUCCESS, "", items);
				Util.LogE("Unity", "UpdateInventory callback: " + Data);
				Util.SendMessageToUnity("OnComplete_IAB_Consume", Data);
			}

			@Override
			public void onFailure(int p2u_msg, int responseCode, String strMsg, List<Data_ConsumeInfo> FailedItems)
			{
				String Data = IAB_Util.ConvertToJson_P2U_IAB_Consume(false, p2u_msg, strMsg, FailedItems);
				Util.SendMessageToUnity("OnComplete_IAB_Consume", Data);
			}
		});
	}

	public void IAB_Purchase (String data)
	{
		mIAB_Module.Purchase(data, new IAB_PurchaseCallback()
		{
			@Override
			public void onSuccess(Data_PurchaseItemInfo item)
			{
				String Data = IAB_Util.ConvertToJson_P2U_IAB_Purchase(true, P2U_Message.SUCCESS, 0, "", item);
				Util.SendMessageToUnity("OnComplete_IAB_Purchase", Data);
			}

			@Override
			public void onFailure(int p2u_msg, int responseCode, String strMsg)
			{
				// A blank item keeps the failure JSON in the same shape as a successful purchase.
				Data_PurchaseItemInfo item	= new Data_PurchaseItemInfo();
				String Data = IAB_Util.ConvertToJson_P2U_IAB_Purchase(false, p2u_msg, responseCode, strMsg, item);
				Util.SendMessageToUnity("OnComplete_IAB_Purchase", Data);
			}
		});
	}

	/**
	 * Stores both opt-out flags in shared preferences; nothing is sent back to Unity.
	 */
	public void SetGcmDeny (boolean denyGcm, boolean denyGcmNight)
	{
		Util_SharedPreferences.GCM_SetDeny(context, denyGcm);
		Util_SharedPreferences.GCM_SetDenyNight(context, denyGcmNight);
	}


	//------------------------------------
	//	Main Functions
	//------------------------------------
	public void Initialize ()
	{
		//Unity Setting
		Util_JsonConverter.Initialize(context);

		//IAB Module
		mIAB_Module = new IABv3();
		// Runs after the JSON converter is set up, and before the Play-services check and before
		// the token receiver is built; that receiver must exist before onResume registers it.
		mIAB_Module.Initialize(context);

		//GetAndroidMetaData Setting
		bCanUsePlayService = _checkPlayServices();

		//Registration Broadcast Receiver for Main
		_registBroadcastReceiver();

		//Mark the game as running
		Util_SharedPreferences.SetGameRunning(context, true);
	}

	/**
	 * Called from onDestroy. The billing receiver is unregistered only if RegistBroadcastReceiver
	 * created one. After the helper is cleared, onActivityResult answers NULL_IAB_HELPER.
	 */
	public void Destroy ()
	{
		Util_SharedPreferences.SetGameRunning(context, false);

		if (mBroadcastReceiver != null)
		{
			unregisterReceiver(mBroadcastReceiver);
		}

		if (mIabHelper != null)
		{
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	// 안드로이드 6.0을 위해 권한처리 진행해야 하는 파트 시작
	@TargetApi(Build.VERSION_CODES.M)
	public void _getAndroidMetaData ()
	{
		// Without Play services a single failure reply is sent and nothing else starts.
		if (bCanUsePlayService == false)
		{
			String strData = Util_JsonConverter.ConvertJson_AndroidMetadata( false, P2U_Message.CANT_USE_GOOGLE_PLAY_SERVICE, "", "");
			Util.Log("Unity", "Can't Use Google play service");
			Util.SendMessageToUnity("OnCompleteGetAndroidMetaData", strData);
		}
		else
		{
			//Get GCM Token
			this._getGCM_Token();

			//Get ADID
			new GetADIDTask().execute();

			//<< 권한 처리 파트
			String phoneNum = "";
			// On Android 6.0 and later the number is read only if the stored READ_PHONE_STATE
			// grant flag is set; the runtime permission check below is separate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (Util_SharedPreferences.Get_PermissionGranted_ReadPhoneState(this))
					bCanGetPhoneNumber = true;
				else
					bCanGetPhoneNumber = false;
			}
			//>>


			//Get Phone Number
			if (bCanGetPhoneNumber)
			{
				TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				// 권한이 하나도 없으면 결과를 보내지 않고 종료한다.
				if (ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_NUMBERS") != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
				{
					// Returning here sends no OnCompleteGetAndroidMetaData reply, although the
					// token and advertising ID requests above are already running.
					return;
				}

				// getLine1Number can return null, for example when the SIM holds no number, so
				// null becomes an empty string and the reply is still a success.
				phoneNum = telephony.getLine1Number();
				if (phoneNum == null)
					phoneNum = "";
			}
			Util.Log("Unity", "bCanGetPhoneNumber: " + bCanGetPhoneNumber + "\nphoneNum: " + phoneNum);

			//GetAndroidMetaData (Package Name, Phone Number)
			String PackageName = this.getPackageName();
			// Success is reported even with an empty number, e.g. when bCanGetPhoneNumber is
			// false.
			String strData = Util_JsonConverter.ConvertJson_AndroidMetadata( true, P2U_Message.SUCCESS, PackageName, phoneNum);
			Util.Log("Unity", "info: " + strData);
			Util.SendMessageToUnity("OnCompleteGetAndroidMetaData", strData);
		}
	}
	// 안드로이드 6.0을 위해 권한처리 진행해야 하는 파트 끝

	// For Local Push
	void _cancelLocalPush(int id)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification if it is already on screen.
		notificationManager.cancel(id);

		// The alarm of a push not yet shown is cancelled too: same action, category and request code as _addLocalPush.
		Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		// Extras are not part of PendingIntent matching, so this bare intent still finds the alarm
		// that _addLocalPush set with Title and Message.
		notificationIntent.addCategory("android.intent.category.DEFAULT");
		((AlarmManager) context.getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	void _addLocalPush(String strData)
	{
		Data_LocalPushInfo info = Util_JsonConverter.GetLocalPushInfoFromJson(strData);

		//Unity Intent Setting
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		notificationIntent.addCategory("android.intent.category.DEFAULT");
		notificationIntent.putExtra("Title", info.title);
		notificationIntent.putExtra("Message", info.message);
		notificationIntent.putExtra("Local_Push_ID", info.id);
		// info.id is the request code, so adding a push with an id already in use updates that
		// PendingIntent's extras and replaces its alarm instead of adding a second one.
		final PendingIntent broadcast = PendingIntent.getBroadcast(this, info.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar cal = Calendar.getInstance();
		// The time is relative to now: remainTimeSec 3600 schedules the alarm one hour ahead in
		// wall-clock time, which RTC_WAKEUP uses. From KitKat on, set() may be deferred and
		// batched, so setExact keeps the requested moment.
		cal.add(Calendar.SECOND, info.remainTimeSec);

		//Set Intent
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);

		Log.e("Unity", "setLocalPush\ntitle: " + info.title +
				"\nmessage: " + info.message +
				"\ntime: " + info.remainTimeSec);
	}

	//------------------------------------
	//	Functions for Get GCM Token
	//------------------------------------
	// For Get GCM Token
	void _getGCM_Token()
	{
		// Either catch replies UNKNOWN_ERROR with an empty token to OnCompleteGetGCMToken; when
		// bCanUsePlayService is false nothing is sent from here.
		try
		{
			if (bCanUsePlayService)
			{
				try
				{
					//Start the registration service; the token comes back through the GCM_RegistrationComplete broadcast
					Intent intent = new Intent(this, GCM_IntentService_Registration.class);
					// Only starts the service. Success arrives later through the receiver from
					// _registBroadcastReceiver, and only while the activity is resumed, since that
					// receiver is registered in onResume and removed in onPause.
					startService(intent);
				}
				catch(Exception ex)
				{
					Util.LogE("Unity", "startService failed: " + ex.getMessage());

					String json = Util_JsonConverter.ConvertJson_Get_GCM_Token(false, P2U_Message.UNKNOWN_ERROR, 0, ex.getMessage(), "");
					Util.SendMessageToUnity("OnCompleteGetGCMToken", json);
				}
			}
		}
		catch(Exception ex)
		{
			String json = Util_JsonConverter.ConvertJson_Get_GCM_Token(false, P2U_Message.UNKNOWN_ERROR, 0, ex.getMessage(), "");
			Util.SendMessageToUnity("OnCompleteGetGCMToken", json);

			Util.LogE("Unity", "_getGCM_Token failed: " + ex.getMessage());
		}
	}

	void _registBroadcastReceiver()
	{
		// Only builds the receiver; LocalBroadcastManager registration happens in onResume, so
		// this must run through Initialize before the first onResume.
		mRegistrationBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only GCM_RegistrationComplete broadcasts produce a reply, carrying the token
				// extra to Unity.
				if (intent.getAction().equals("GCM_RegistrationComplete"))
				{
					String token = intent.getStringExtra("token");

					Util.Log("Unity", "onReceive() - Token: " + token);

					//Send message to Unity
					String json = Util_JsonConverter.ConvertJson_Get_GCM_Token(true, P2U_Message.SUCCESS, 0, "", token);
					Util.SendMessageToUnity("OnCompleteGetGCMToken", json);
				}
			}
		};
	}

	boolean _checkPlayServices()
	{
		boolean Value = false;

		// 0 is ConnectionResult.SUCCESS and any other code is a failure. This runs from Initialize
		// during onCreate, so the failure reply can reach Unity's token callback before Unity asks
		// for a token.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != 0)
		{
			// Recoverable errors, such as Play services being outdated or disabled, also show the
			// system resolution dialog, tagged with PLAY_SERVICES_RESOLUTION_REQUEST.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				Util.Log("Unity", "checkPlayServices failed - Error code: " + resultCode);

				String json = Util_JsonConverter.ConvertJson_Get_GCM_Token(false, P2U_Message.INTERNAL_ERROR, resultCode, "checkPlayServices failed - Error code: " + resultCode, "");
				Util.SendMessageToUnity("OnCompleteGetGCMToken", json);
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, Util_Code.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Util.Log("Unity", "checkPlayServices failed: This device is not supported.");

				String json = Util_JsonConverter.ConvertJson_Get_GCM_Token(false, P2U_Message.THIS_DEVICE_IS_NOT_SUPPORTED, resultCode, "This device is not supported", "");
				Util.SendMessageToUnity("OnCompleteGetGCMToken", json);
			}
		}
		else
		{
			Util.Log("Unity", "checkPlayServices success.");

			Value = true;
		}

		return Value;
	}


	//------------------------------------
	//	Functions for IAB
	//------------------------------------
	//IAB module에서 결재요청을 보내고 받은 callback 처리
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only billing results are handled. A null helper means RegistBroadcastReceiver got none
		// or Destroy already cleared it; then the purchase callback gets a NULL_IAB_HELPER failure
		// with a blank item.
		if (requestCode == Util_Code.RC_BILLING)
		{
			Util.Log("Unity", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

			if (mIabHelper == null)
			{
				String Data = IAB_Util.ConvertToJson_P2U_IAB_Purchase(false, P2U_Message.NULL_IAB_HELPER, 0, "IAB Helper is null", new Data_PurchaseItemInfo());
				Util.SendMessageToUnity("OnComplete_IAB_Purchase", Data);
			}
			else
			{
				// Pass on the activity result to the helper for handling
				if (!mIabHelper.handleActivityResultNoVerifyPurchase(requestCode, resultCode, data))
				{
					// not handled, so handle it ourselves
					super.onActivityResult(requestCode, resultCode, data);
				}
				else
				{
					Util.Log("Unity", "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	//mBroadcastReceiver에 IabBroadcastListener를 연결
	public void RegistBroadcastReceiver(IabHelper iabHelper)
	{
		// The helper is stored even when null, and the receiver is registered either way;
		// onActivityResult and Destroy read this static field.
		mIabHelper = iabHelper;
		if (mIabHelper == null)
		{
			Util.LogE("Unity", "RegistBroadcastReceiver() - IAB Helper is null");
		}

		mBroadcastReceiver = new IabBroadcastReceiver(this);
		// PURCHASES_UPDATED is the Play Store broadcast sent when purchases change outside the
		// app.
		IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		registerReceiver(mBroadcastReceiver, broadcastFilter);
	}

	@Override
	public void receivedBroadcast()
	{
		// Only logs; no inventory query is started here.
		Util.Log("Unity", "Received broadcast notification. Querying inventory.");
	}

	//------------------------------------
	//	Functions for Show Error
	//------------------------------------
	public static void _activeErrorDialog(String title, String message)
	{
		// Static, but built on the static context, so it needs onCreate to have run, and like any
		// dialog it must be shown on the UI thread.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Not cancelable, so Exit is the only way out, and it kills the whole process rather than
		// finishing the activity.
		dialog.setCancelable(false);
		dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.show();
	}

	public static void _activeWarningDialog(String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Cancelable: back press or the single positive button just dismisses it.
		dialog.setCancelable(true);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/*****************************
	 *      생명주기와 상관없는 Functions
	 ******************************/
	private void ShowSystemUI ()
	{
		// Keeps the layout flags but drops the hide and immersive flags set by HideSystemUI, so
		// the status and navigation bars reappear while paused or closing.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	private void HideSystemUI ()
	{
		View decorView = getWindow().getDecorView();

		// The layout flags let the game draw under the bars, so the view does not resize when they
		// show or hide; the hide flags below are added per API level.
		int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;

		// Sticky immersive lets a swipe reveal the bars briefly and then hides them again on its
		// own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		else
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;

		decorView.setSystemUiVisibility(uiOption);
	}

	/*****************************
	 *		Activity Lifecycle
	 *****************************/
	@Override public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.e("Unity", "MainActivity.onCreate");

		// Must come before Initialize, which passes this static field to the JSON converter, the
		// billing module and shared preferences.
		context = this;

		Initialize();

		// Keeps the screen from dimming while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		HideSystemUI();
	}

	public static void MainActivityFinish()
	{
		// Uses the static context, so it works only after onCreate has run.
		context.finish();
	}

	@Override public void onDestroy()
	{
		Log.e("Unity", "MainActivity.onDestroy");

		ShowSystemUI();

		Destroy();

		// Only requests a collection before the base class tears down; the VM may ignore it.
		System.gc();

		super.onDestroy();
	}

	@Override protected void onResume()
	{
		HideSystemUI();

		// Registered only while resumed, paired with onPause, so a token broadcast while paused
		// never reaches Unity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("GCM_RegistrationComplete"));
		registerReceiver(mNetworkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		Util_SharedPreferences.SetGameRunning(context, true);
		SpecialforceApplication.setCurrentActivity(this);

		Log.e("Unity", "MainActivity.onResume");

		super.onResume();
	}

	@Override protected void onPause()
	{
		ShowSystemUI();

		//등록된 브로드캐스트리시버를 해제한다.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		// Must mirror onResume exactly: unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		unregisterReceiver(mNetworkChangeReceiver);
		Util_SharedPreferences.SetGameRunning(context, false);

		super.onPause();
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
			HideSystemUI();

		// The running flag follows focus, so it turns false while a dialog or the notification
		// shade covers the game, not only on pause.
		Util_SharedPreferences.SetGameRunning(context, hasFocus);
	}

	public String getCurrentTimezoneOffset()
	{
		TimeZone tz=TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		int offsetInMillis=tz.getOffset(cal.getTimeInMillis());

		// Hours and minutes are formatted from absolute values and the sign is added separately.
		// Example: -12600000 ms gives hours 3 and minutes 30 (-210 % 60 = -30), producing
		// "-03:30"; 19800000 ms gives "+05:30".
		String offset=String.format("%02d:%02d",Math.abs(offsetInMillis/3600000),Math.abs((offsetInMillis/60000)%60));
		offset=(offsetInMillis>=0?"+":"-")+offset;
		return offset;
	}

	public String getCurrentTimezoneID()
	{
		TimeZone tz = TimeZone.getDefault();

		return tz.getID();
	}

	/**
	 * Does the advertising-ID lookup off the main thread, because Play services refuses that call
	 * on the main thread, and replies once through OnCompleteGetADID.
	 */
	class GetADIDTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... urls) {

			String strADID = "";
			AdvertisingIdClient.Info adInfo = null;

			try
			{
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

				// When the user limits ad tracking, the ID is withheld and an empty string is
				// returned, which onPostExecute reports as failure.
				if( adInfo.isLimitAdTrackingEnabled() == true )
					strADID = "";
				else
					strADID = adInfo.getId();
			}
			catch (IOException e) {
				strADID = "";
				e.printStackTrace();
				Log.e("Unity", "Get ADID Error: " + e.toString());
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				strADID = "";
				e.printStackTrace();
				Log.e("Unity", "Get ADID Error: " + e.toString());
			}
			catch (GooglePlayServicesRepairableException e)
			{
				strADID = "";
				e.printStackTrace();
				Log.e("Unity", "Get ADID Error: " + e.toString());
			}

			return strADID;
		}

		@Override
		protected void onPostExecute(String strADID)
		{
			boolean ret = true;


			// Runs on the UI thread; an empty string, from limited tracking or any caught error,
			// gives ret false.
			if( strADID.isEmpty() || strADID.length() < 1 )
				ret = false;

			String json = Util_JsonConverter.ConvertJson_GetADID(ret, strADID);
			Util.SendMessageToUnity("OnCompleteGetADID", json);
		}
	}
}
