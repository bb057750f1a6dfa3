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

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest extends Plugin
{
	@Test
	public void webViewsReportEachStepToTheirGameObject()
	{
		startGame();
		WebViewManager web = WebViewManager.GetInstance();
		web.AddWebView("notice", "Web", "OnWeb", "about:blank", 0, 0, 640, 480, true);
		web.AddWebView("event", "Web", "OnEvent", "about:blank", false);
		settle();
		web.LoadURL("notice", "http://127.0.0.1:9/notice.html");
		web.ShowWebView("notice", false);
		web.WebViewBack("notice");
		web.RemoveWebView("notice");
		web.Clear();
		web.DisplayCall();

		assertEquals(Arrays.asList("x = 0 || y = 0 || width = 640 || height = 480", "visibility: true", "LoadURL: about:blank",
				"init Compleat", "LoadURL: http://127.0.0.1:9/notice.html", "visibility: false", "Success Back",
				"Android::RemoveWebView", "Android::RemoveWebView Start", "Remove Compleat"), sent("Web", "OnWeb"));
		List<String> event = sent("Web", "OnEvent");
		assertEquals("x = 0 || y = 0 || width = " + web.width + " || height = " + web.height, event.get(0));
		assertEquals("Remove Compleat", event.get(event.size() - 1));
		assertTrue(sent("Main Camera", "CallFromNative").get(0).startsWith("Rectwidth: "));
	}

	@Test
	public void setRectSetPositionAndSetSizeChangeTheirOwnHalf()
	{
		MainActivity main = startGame().get();
		WebViewManager web = new WebViewManager();
		web.AddWebView("k", "Web", "OnWeb", "about:blank", 1, 2, 30, 40, true);
		settle();
		ViewGroup layouts = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		View container = layouts.getChildAt(0);
		WebView view = (WebView) ((ViewGroup) container).getChildAt(0);

		web.SetRect("k", 10, 20, 300, 200);
		settle();
		assertRect(container, 10, 20, 300, 200);
		web.SetPosition("k", 100, 200);
		settle();
		assertRect(container, 100, 200, 300, 200);
		web.SetSize("k", 500, 300);
		settle();
		assertRect(container, 100, 200, 500, 300);
		assertEquals(500, view.getLayoutParams().width);
		assertEquals(300, view.getLayoutParams().height);
	}

	static void assertRect(View container, int left, int top, int width, int height)
	{
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(Arrays.asList(left, top, width, height), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
	}
}
