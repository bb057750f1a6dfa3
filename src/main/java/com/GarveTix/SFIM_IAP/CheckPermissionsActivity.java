/*
 * Gates the app's start behind a runtime-permission screen, then hands off to MainActivity.
 * onCreate collects denied permissions with _checkPermissions, and shows layout_permission only if
 * some are missing and the "ShowRequestPermissions" preference is still true. The button asks for
 * them through _requestPermissions. onRequestPermissionsResult trims mPermissions, which is shared
 * across these methods, and either starts MainActivity or opens a dialog that re-asks for storage
 * or kills the process. Once every requested permission is resolved without a storage denial, the
 * preference is set false so later launches skip the screen.
 */
package com.GarveTix.SFIM_IAP;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.GarveTix.SFIM_IAP.util.Util;
import com.GarveTix.SFIM_IAP.util.Util_Code;
import com.GarveTix.SFIM_IAP.util.Util_SharedPreferences;

import java.util.ArrayList;

public class CheckPermissionsActivity extends Activity
{	
	/**
	 * Key in the "InternalSettings" preferences; it defaults to true, so the permission screen can
	 * appear until a request round ends with the list empty.
	 */
	static final String _NAME_SHOW_REQUEST_PERMISSIONS = "ShowRequestPermissions";
	/**
	 * Permissions still pending: filled by _checkPermissions, shrunk as results arrive, and reset
	 * to storage alone before a re-request.
	 */
	ArrayList<String> mPermissions = new ArrayList<>();
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("Unity", "CheckPermissionsActivity.onCreate");
		SettingSystemUiVisibility();
		
		// A true "isRestart" extra skips every permission check and goes straight to MainActivity.
		boolean isRestart = getIntent().getBooleanExtra("isRestart", false);
		if(isRestart == true)
		{
			startMainActivity();
		}
		else
		{
			boolean directStartMainActivity = true;
			// The flag stays true, so MainActivity starts at once, below API M, when the
			// preference is false, or when nothing is missing; otherwise the activity waits for
			// the button.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				_checkPermissions();
				if(ShowRequestPermissionsView())
				{
					if(mPermissions.size() > 0)
					{
						directStartMainActivity = false;
						setContentView(R.layout.layout_permission);
						SetPermissionView();
					}
				}
			}
			
			if(directStartMainActivity == true)
			{
				startMainActivity();
			}
		}
	}
	
	/**
	 * Builds the fullscreen flags by API level, falling back to the non-sticky immersive flag
	 * before KitKat.
	 */
	void SettingSystemUiVisibility()
	{
		View decorView = getWindow().getDecorView();
		if(decorView != null)
		{
			int uiOptions = 	View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							|	View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							|	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			else
			{
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	ImageView permissionView;
	ImageButton permissionButton;
	void SetPermissionView()
	{		
		permissionView = (ImageView)findViewById(R.id.permission_view);
		permissionButton = (ImageButton)findViewById(R.id.permission_btn);
		
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		int bottomMargin = dm.heightPixels;
		// The button sits one fifteenth of the screen height above the bottom, e.g. 1920 px tall
		// gives a 128 px margin.
		bottomMargin /= 15;
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)permissionButton.getLayoutParams();
		params.bottomMargin = bottomMargin;
		permissionButton.setLayoutParams(params);
		
		permissionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both views share one parent and are removed before the request, so the screen
				// cannot be tapped again while the system dialog is up.
				ViewGroup rootView = (ViewGroup)permissionView.getParent();
				rootView.removeView(permissionView);
				rootView.removeView(permissionButton);
				_requestPermissions();
			}	
		});
		
		
	}
	
	void startMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() drops this activity from the back stack, so Back from MainActivity does not
		// return to the permission screen.
		finish();
	}
	
	public boolean ShowRequestPermissionsView()
	{
		SharedPreferences sp = getSharedPreferences("InternalSettings", Context.MODE_APPEND);
        return sp.getBoolean(_NAME_SHOW_REQUEST_PERMISSIONS, true);
	}
	
	public void UpdateShowRequestPermissionsView(boolean show)
	{
		SharedPreferences sp = getSharedPreferences("InternalSettings", Context.MODE_APPEND);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean(_NAME_SHOW_REQUEST_PERMISSIONS, show);
		// commit() writes synchronously, so the flag is stored before startMainActivity runs in
		// the same call.
		spEditor.commit();
	}
	
	/// 1. Check Permission
	public void _checkPermissions()
	{
		// Only permissions reported as denied are added; already granted ones never enter the
		// request.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // 1-1. Check User Permission

            // 1-1-1. Need "WRITE_EXTERNAL_STORAGE" Permission
            if(PackageManager.PERMISSION_DENIED == checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
            {
				Util.Log("Unity", "Need Request User Permission: android.permission.WRITE_EXTERNAL_STORAGE");
				mPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            // 1-1-3. Need "READ_PHONE_STATE" Permission
			if(PackageManager.PERMISSION_DENIED == checkSelfPermission("android.permission.READ_PHONE_STATE"))
			{
				Util.Log("Unity", "Need Request User Permission: android.permission.READ_PHONE_STATE");
				mPermissions.add("android.permission.READ_PHONE_STATE");
			}

        }
	}
	
	/// 1-1. Request Permissions
	public void _requestPermissions()
	{
		// 1-1-1. Use "WRITE_EXTERNAL_STORAGE" Permission for access storage
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissions.size() > 0)
		{			
			String[] permissionArray = new String[mPermissions.size()];
			mPermissions.toArray(permissionArray);
			// This request code is the only one onRequestPermissionsResult acts on.
			requestPermissions(permissionArray, Util_Code.RC_PERMISSION_REQUEST_STORAGE);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			/// 1-1-1. Check User Permission : WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE
			case Util_Code.RC_PERMISSION_REQUEST_STORAGE :

				// set when the storage permission is denied
				boolean isDenyWriteExternalStorage = false;

				// The loop runs over permissions.length; with empty arrays nothing changes, no
				// dialog opens and the list stays non-empty, so the activity stays put.
				final int cnt = permissions.length;
				for(int i = 0; i < cnt; ++i)
				{
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						Util.Log("Unity", "Permission[" + permissions[i] + "]" + " = " + "PERMISSION_GRANTED");

						if(permissions[i].equals("android.permission.READ_PHONE_STATE"))
						{
							Util_SharedPreferences.Set_PermissionGranted_ReadPhoneState(this, true);
						}

						// A granted permission leaves the pending list; only an empty list lets
						// the activity move on.
						mPermissions.remove(permissions[i]);
					}
					else
					{
						Util.Log("Unity", "permission[" + permissions[i] + "] always deny");

						if(permissions[i].equals("android.permission.READ_PHONE_STATE"))
						{
							// A phone-state denial is dropped from the list so it does not block
							// start. E.g. phone denied and storage granted empties the list, sets
							// the preference false and starts MainActivity.
							mPermissions.remove("android.permission.READ_PHONE_STATE");
						}

						if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE"))
						{
							isDenyWriteExternalStorage = true;
						}
					}
				}

				// A storage denial always wins: the dialog opens even if other permissions in the
				// same result were granted.
				if(isDenyWriteExternalStorage)
				{
					reRequestPermissionDialog();
				}
				else
				{
					if(mPermissions.size() == 0)
					{
						UpdateShowRequestPermissionsView(false);
						startMainActivity();
					}
				}
				break;
		}
	}

	void reRequestPermissionDialog()
	{
		final String message = "해당 권환은 게임 데이터 저장에 필요한 권한입니다.\n권한 설정을 수락해주세요.";
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("안드로이드 권한 설정 알림");
		dialog.setMessage(message);
		dialog.setCancelable(false);

		dialog.setNegativeButton("게임 종료", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Kills this process outright rather than finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		dialog.setPositiveButton("권한 설정", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Only storage is asked again; any other entry still pending is discarded.
				mPermissions.clear();
				mPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
				_requestPermissions();
			}
		});

		dialog.show();
	}
	
	
}
