/*
 * One WebView embedded over the Unity activity, inside its own FrameLayout nested in the shared
 * parent layout it is given. Init builds the layout and WebView on first use and reconfigures them
 * on later calls. Each public method posts its work with runOnUiThread, so calls run in the order
 * made and only after Init's runnable. LoadURL, SetRect, SetVisibility, WebViewBack and
 * RemoveWebView use mWebView and layout, so Init must come first. Progress and results go to Unity
 * as strings through call.
 */
package com.GarveTix.SFIM_IAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

class cWebviewData
{
	private String mGameObject = null;
	private String mRecvFunc = null;
	
	private WebView mWebView = null;
	private ProgressDialog dialog = null;
	
	/**
	 * playout is the shared parent from the manager; layout is this entry's own container, and
	 * layoutparams is its params, kept so size and margins can be edited.
	 */
	private FrameLayout playout = null;
	private FrameLayout layout = null;
	private FrameLayout.LayoutParams layoutparams = null;
	
	public cWebviewData(String _gameObject, String sendfunc, FrameLayout layout)
	{
		this.playout = layout;
		this.mGameObject = _gameObject;
		this.mRecvFunc = sendfunc;	
	}
	
	public void Init()
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		View activityRootView = activity.getWindow().getDecorView().getRootView();
		
		// The root view reports 0x0 before its first layout pass.
		Init("", 0, 0, activityRootView.getWidth(), activityRootView.getHeight(), false);
	}
	
	public void Init(final String url, final int l, final int t, final int w, final int h, final boolean visible)
	{		
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				_Init(url, l, t, w, h, visible);
			}
		});
	}
	
	private void _Init(final String url, final int l, final int t, final int w, final int h, final boolean visible)
	{
		final Activity activity = UnityPlayer.currentActivity;
				
		// Later Init calls reuse the existing layout and WebView. After the first call, their size
		// is changed only by the SetRect call below.
		if (layout == null)
		{
			layout = new FrameLayout(activity);
			playout.addView(layout);
			layout.setLayoutParams(new FrameLayout.LayoutParams(w, h));
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			
			layoutparams = (FrameLayout.LayoutParams)layout.getLayoutParams();
		}
			
		if (mWebView == null)
		{
			mWebView = new WebView(activity);
			layout.addView(mWebView, new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY));
		}
			
		mWebView.setFocusable(true); 
		mWebView.setFocusableInTouchMode(true);
				
		// New clients are installed on every Init. Returning true consumes console messages, so
		// they are not logged.
		mWebView.setWebChromeClient( new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) 
			{
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) 
			{
				super.onProgressChanged(view, progress);
			}
		});
			
		mWebView.setWebViewClient( new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				
				// Sent to Unity each time a page finishes loading.
				call("Loading complete");
			}
		} );



			
		WebSettings webSettings = mWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);					
		webSettings.setLoadsImagesAutomatically(true);			
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE fetches from the network each time instead of using the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportZoom(false);
		webSettings.setBlockNetworkImage(false);
	
		// Already on the UI thread here, so runOnUiThread runs these at once and in this order.
		SetRect(l, t, w, h, SetRectType.SetRect);	
		SetVisibility(visible);
		LoadURL(url);
		
		call("init Compleat");
	}
	
	public void RemoveWebView()
	{			
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				layout.removeView(mWebView);
				mWebView.destroy();
				
				// removeViewInLayout detaches the container without requesting a new layout pass.
				playout.removeViewInLayout(layout);
			
				call("Remove Compleat");
			}
		});
	}
	
	public void LoadURL(final String url)
	{
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				call("LoadURL: " + url);
				mWebView.loadUrl(url); 
			}
		});
	}
	
	public void SetRect(final int l, final int t, final int w, final int h, final SetRectType _type)
	{
		final Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				call("x = " + l + " || y = " + t + " || width = " + w + " || height = " + h);
				
				// Example: SetPosition(100, 50) keeps the size and sets left and top margins to
				// 100 and 50. SetSize(400, 300) changes the size and leaves the margins. SetRect
				// does both.
				if (_type != SetRectType.SetPosition)
				{
					layoutparams.width = w;
					layoutparams.height = h;
				}

				// The WebView is given new params matching its container's current size.
				mWebView.setLayoutParams(new FrameLayout.LayoutParams(layoutparams.width, layoutparams.height));

				if (_type != SetRectType.SetSize)
					layoutparams.setMargins(l, t, 0, 0);
				
				layout.setLayoutParams(layoutparams);
			}			
		});
	}
	
	public void SetVisibility(final boolean visibility)
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (visibility)
				{
					layout.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.VISIBLE);
					layout.requestFocus();
					mWebView.requestFocus();
				}
				else
				{
					// GONE frees the layout space, unlike INVISIBLE.
					layout.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
				}
				
				call("visibility: " + visibility);
			}
		});
	}
	
	public void WebViewBack() 
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				mWebView.goBack();
				call("Success Back");
			}
		});
	}
	
	public void call(String message)
	{
		// With no game object the text becomes "not init", but UnitySendMessage is still called
		// with the null name.
		if(mGameObject == null)
			message = "not init";
		
		UnityPlayer.UnitySendMessage(mGameObject, mRecvFunc, message);
	}
}
