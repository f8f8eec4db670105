/*
 * Drives the activity's web view overlay: loading HTML, routing links of several kinds, and the
 * timed house banner. ShadowWebView shows what was loaded, and isWebViewShown shows whether the
 * overlay is up. The offline helper removes the active network to test the no-connection branches.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.engine.Engine;

public class WebViewTest extends GameTest
{
	/**
	 * Returns the first WebView among the content view's children.
	 */
	static WebView web(HammerGameActivity a)
	{
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; ; i++)
			if (content.getChildAt(i) instanceof WebView)
				return (WebView) content.getChildAt(i);
	}

	/**
	 * With no active network, the activity treats itself as offline.
	 */
	static void offline(HammerGameActivity a)
	{
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** Content with a given base path or the writable path, shown until exitWebView. */
	@Test
	public void loadInsideWebView()
	{
		HammerGameActivity a = boot();
		ShadowWebView w = shadowOf(web(a));
		a.loadInsideWebView("<p>a</p>", "/pages/x");
		assertTrue(a.isWebViewShown());
		assertEquals("file:///pages/x/", w.getLastLoadDataWithBaseURL().baseUrl);
		// With a null base path, the writable path is used in the same form.
		a.loadInsideWebView("<p>b</p>", null);
		assertEquals("<p>b</p>", w.getLastLoadDataWithBaseURL().data);
		assertEquals("file://" + a.getWritablePath() + "/", w.getLastLoadDataWithBaseURL().baseUrl);
		a.exitWebView();
		assertFalse(a.isWebViewShown());
		// Null content after exitWebView shows the view again without loading anything, so the
		// last data is still "<p>b</p>".
		a.loadInsideWebView(null, null);
		assertTrue(a.isWebViewShown());
		assertEquals("<p>b</p>", w.getLastLoadDataWithBaseURL().data);
	}

	/** E-mail, store and page links, from the engine and from the web view's client; offline only a toast. */
	@Test
	public void openHTMLFile()
	{
		HammerGameActivity a = boot();
		WebView web = web(a);
		// The mailto link is split into a recipient, a subject and a body, then sent through a
		// chooser.
		a.openHTMLFile("mailto:help@hammer.example?subject=Hi&body=Text", false);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"help@hammer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the client handles the store link itself by starting ACTION_VIEW,
		// so the web view does not load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=x"), store.getData());
		// Returning false leaves ordinary page links to the web view, and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://page.example/"));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.openHTMLFile("http://page.example/", false);
		assertTrue(a.isWebViewShown());
		assertEquals("http://page.example/", shadowOf(web).getLastLoadedUrl());
		offline(a);
		// While offline, a web link only shows a toast, and the last loaded URL stays unchanged.
		a.openHTMLFile("http://other.example/", false);
		assertEquals("No Internet connection...", ShadowToast.getTextOfLatestToast());
		assertEquals("http://page.example/", shadowOf(web).getLastLoadedUrl());
		a.openHTMLFile("/help.html", true);
		assertEquals("file:///help.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The house banner: shown from the game data for 7 s, logged to Flurry; not shown offline (vsyncs must not run the clock). */
	@Test
	public void houseBanner()
	{
		HammerGameActivity a = boot();
		a.showSpookyFullscreenBanner("banner.html");
		assertTrue(a.isWebViewShown());
		// The banner path is relative to the game data path passed as argument 1 of nativeInit.
		assertEquals("file://" + Engine.calls("nativeInit").get(0)[1] + "/banner.html", shadowOf(web(a)).getLastLoadedUrl());
		// idleFor moves the main looper's clock forward: the banner is still shown at 6.9 s and
		// hidden by 7 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
		assertTrue(a.isWebViewShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(a.isWebViewShown());
		// Robolectric keeps each Log call under its tag, so the Flurry events can be read back as
		// text.
		String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
		assertTrue(log.contains("onEvent fullscreenHouseBannerShown {banner_url=banner.html}"));
		assertTrue(log.contains("onEvent hideFullscreenBanner"));
		offline(a);
		// While offline, the banner is not shown at all.
		a.showSpookyFullscreenBanner("banner.html");
		assertFalse(a.isWebViewShown());
	}
}
