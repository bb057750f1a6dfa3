/*
 * Lazily created singleton that manages any number of WebViews over the Unity activity, each
 * stored as a cWebviewData under a string key the caller picks. All entries share one full-screen
 * FrameLayout added to the activity's content, and each entry nests its own layout inside it.
 * Public methods look up the key and forward to the entry, doing nothing for unknown keys; the
 * entry does its view work on the UI thread. Status text goes back to Unity through
 * UnitySendMessage, to the game object and method given when the entry was created.
 */
package com.GarveTix.SFIM_IAP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public class WebViewManager 
{
	private Hashtable<String, cWebviewData> mDatas = null;
	/**
	 * Created by the first GetInstance call. The constructor needs UnityPlayer.currentActivity to
	 * be set.
	 */
	private static WebViewManager instance = null;
	
	private FrameLayout layout = null;
		
	/**
	 * Screen size in pixels, filled by GetWndSize in the constructor. AddWebView overloads without
	 * a rectangle use it as their default size.
	 */
	public int width = 0;
	public int height = 0;
	
	public WebViewManager()
	{
		mDatas = new Hashtable<String, cWebviewData>();
		
		final Activity activity = UnityPlayer.currentActivity;
		// The shared layout is made at once, so AddWebView can hand it to a new entry at once; it
		// is added to the activity in a UI-thread runnable, before any entry's own views.
		layout = new FrameLayout(activity);
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				// The layout covers the whole content area.
				activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
			}
		});
		
		GetWndSize();
	}
	
	public static WebViewManager GetInstance()
	{
		if(instance == null)
			instance = new WebViewManager();
		
		return instance;
	}

	/**
	 * Runs only when the manager is garbage collected; Clear does the same removal on demand.
	 */
	@Override
	protected void finalize() throws Throwable
	{		
		for(cWebviewData w : mDatas.values())
			w.RemoveWebView();

		mDatas.clear();
		
		super.finalize();
	}

	private String GetWndSize()
	{
		final Activity activity = UnityPlayer.currentActivity;
		
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    // getMetrics reports the area apps draw in, which can leave out system bars.
	    Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
        {
            try 
            {
            	android.graphics.Point realSize = new android.graphics.Point();
            	// getRealSize is called through reflection; if it is missing, the exception is
            	// swallowed and the metrics values stay. Example: metrics of 1080x1794 become the
            	// full 1080x1920.
            	Display.class.getMethod("getRealSize", android.graphics.Point.class).invoke(display, realSize);
            	
            	width = realSize.x;
            	height = realSize.y;
            } 
            catch (Exception ex) {}
        }
        
		// Gives "width,height", such as "1080,1920"; the constructor ignores it.
		return String.valueOf(width) + "," + String.valueOf(height);
	}

	public void AddWebView(String key, final String _gameObject, final String _sendFunc)
	{
		// The entry gets an empty URL, full-screen size, and starts hidden.
		AddWebView(key, _gameObject, _sendFunc, "", 0, 0, this.width, this.height, false);
	}

	public void AddWebView(String key, final String _gameObject, final String _sendFunc, final String url, boolean visible)
	{
		AddWebView(key, _gameObject, _sendFunc, url, 0, 0, this.width, this.height, visible);
	}

	public void AddWebView(final String key, final String _gameObject, final String _sendFunc, final String url, final int l, final int t, final int w, final int h, final boolean visible)
	{
		// A registered key reuses its entry and runs Init again. _gameObject and _sendFunc
		// are then ignored. A new key is registered at once, so the calls that follow find it;
		// Init builds its views on the UI thread.
		if(mDatas.containsKey(key))
		{
			mDatas.get(key).Init(url, l, t, w, h, visible);
		}
		else			
		{			
			cWebviewData _data = new cWebviewData(_gameObject, _sendFunc, layout);
			mDatas.put(key, _data);
			_data.Init(url, l, t, w, h, visible);
		}
	}

	public void RemoveWebView(String key)
	{
		// call also looks up the key, so this message reaches Unity only for a registered key.
		call(key, "Android::RemoveWebView");	
		
		if(mDatas.containsKey(key))
		{
			call(key, "Android::RemoveWebView Start");	

			// The views are removed later on the UI thread while the key leaves the map at once;
			// the posted runnable keeps its own reference to the entry.
			mDatas.get(key).RemoveWebView();
			mDatas.remove(key);
		}
	}
	
	public void Clear()
	{
		for(cWebviewData w : mDatas.values())
			w.RemoveWebView();

		mDatas.clear();
	}

	public void LoadURL(String key, final String url)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).LoadURL(url);
	}

	public void SetRect(String key, int l, int t, int w, int h)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).SetRect(l, t, w, h, SetRectType.SetRect);
	}

	public void SetPosition(String key, int x, int y)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).SetRect(x, y, 0, 0, SetRectType.SetPosition);
	}

	public void SetSize(String key, int w, int h)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).SetRect(0, 0, w, h, SetRectType.SetSize);
	}

	public void ShowWebView(String key, boolean visibility)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).SetVisibility(visibility);
	}
	
	public void WebViewBack(String key) 
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).WebViewBack();
	}
	
	public void call(String key, String message)
	{
		if(mDatas.containsKey(key))
			mDatas.get(key).call(message);
	}

	/**
	 * Static, so it sends to any named object and is not tied to an entry.
	 */
	public static void Callofunity(String gameobject, String recvFunc, String message)
	{
		UnityPlayer.UnitySendMessage(gameobject, recvFunc, message);
	}

	public void DisplayCall()
	{
		WindowManager w = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		Rect p = new Rect();
		// getRectSize gives the display area available to the app; the result goes to "Main
		// Camera" through CallFromNative.
		d.getRectSize(p);

		Callofunity("Main Camera", "CallFromNative", "Rectwidth: " + p.width() + " / Rectheight: " + p.height());
	}
}
