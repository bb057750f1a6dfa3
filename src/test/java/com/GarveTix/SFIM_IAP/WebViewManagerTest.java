/*
 * Checks WebViewManager, which adds web views to the game activity and reports each step to a
 * Unity game object and method as text. Layout changes are run through the loopers, so assertRect
 * settles before it reads a container's FrameLayout margins and size. The second test creates a
 * manager on another thread and checks that a LoadURL straight after AddWebView still finds the
 * view.
 */
package com.GarveTix.SFIM_IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// WebViewManager is a process-wide singleton bound to the activity it was made in, and a manager that
// is collected removes its views from the main thread (finalize): one test uses the singleton, and a
// manager made in a test is cleared.
@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest extends Plugin
{
	@Test
	public void webViewsReportEachStepAndSetRectModesChangeTheirOwnHalf()
	{
		MainActivity main = startGame().get();
		WebViewManager web = WebViewManager.GetInstance();
		// This form sets x, y, width, height and visibility; the shorter form on the next line
		// uses the manager's own width and height.
		web.AddWebView("notice", "Web", "OnWeb", "about:blank", 0, 0, 640, 480, true);
		web.AddWebView("event", "Web", "OnEvent", "about:blank", false);
		settle();

		// The content view's first child holds the layouts, and its first container wraps the
		// notice web view.
		ViewGroup layouts = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		View container = layouts.getChildAt(0);
		WebView view = (WebView) ((ViewGroup) container).getChildAt(0);
		web.SetRect("notice", 10, 20, 300, 200);
		assertRect(container, 10, 20, 300, 200);
		// SetPosition changes only the margins and reports zeros for the size; SetSize changes
		// only the size, reports zeros for the position, and also resizes the web view itself.
		web.SetPosition("notice", 100, 200);
		assertRect(container, 100, 200, 300, 200);
		web.SetSize("notice", 500, 300);
		assertRect(container, 100, 200, 500, 300);
		assertEquals(Arrays.asList(500, 300), Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));

		web.LoadURL("notice", "http://127.0.0.1:9/notice.html");
		web.ShowWebView("notice", false);
		web.WebViewBack("notice");
		// A name that was never added must not throw.
		web.WebViewBack("never-added");
		web.RemoveWebView("notice");
		web.Clear();
		web.DisplayCall();

		// The messages on OnWeb appear in call order, ending with the three removal messages
		// triggered by RemoveWebView.
		assertEquals(Arrays.asList("x = 0 || y = 0 || width = 640 || height = 480", "visibility: true", "LoadURL: about:blank",
				"init Compleat", "x = 10 || y = 20 || width = 300 || height = 200", "x = 100 || y = 200 || width = 0 || height = 0",
				"x = 0 || y = 0 || width = 500 || height = 300", "LoadURL: http://127.0.0.1:9/notice.html", "visibility: false",
				"Success Back", "Android::RemoveWebView", "Android::RemoveWebView Start", "Remove Compleat"), sent("Web", "OnWeb"));
		List<String> event = sent("Web", "OnEvent");
		assertEquals("x = 0 || y = 0 || width = " + web.width + " || height = " + web.height, event.get(0));
		assertEquals("Remove Compleat", event.get(event.size() - 1));
		// DisplayCall reports to Main Camera's CallFromNative.
		assertTrue(sent("Main Camera", "CallFromNative").get(0).startsWith("Rectwidth: "));
	}

	@Test
	public void callsFromUnitysThreadFindAViewAddedJustBefore() throws Exception
	{
		startGame();
		WebViewManager[] made = new WebViewManager[1];
		Thread unity = new Thread(() -> {
			// Created directly on this thread instead of through GetInstance.
			made[0] = new WebViewManager();    // as GetInstance makes the first one
			made[0].AddWebView("notice", "Web", "OnThread", "about:blank", true);
			made[0].LoadURL("notice", "http://127.0.0.1:9/notice.html");
		});
		unity.start();
		unity.join();
		// AddWebView first sends four messages (rect, visibility, LoadURL about:blank, init
		// Compleat), so the fifth, at index 4, is the LoadURL.
		assertEquals("LoadURL: http://127.0.0.1:9/notice.html", sent("Web", "OnThread").get(4));
		made[0].Clear();
		settle();
	}

	/**
	 * Compares all four values as one list, so a mismatch shows every value at once.
	 */
	static void assertRect(View container, int left, int top, int width, int height)
	{
		settle();
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(Arrays.asList(left, top, width, height), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
	}
}
