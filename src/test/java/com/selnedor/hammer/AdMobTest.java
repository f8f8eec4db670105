/*
 * Robolectric tests for the game's AdMob side, driving HammerGameActivity and AdMobSDKSupport and
 * checking the native calls that Engine records. They cover banner visibility and size, showing
 * and reloading interstitials, failed and offline loads, native ad data, view placement and
 * filtering, and purchases started from an ad. The static helpers inspect the activity's content
 * frame and image buffers, and FacebookTest reuses them.
 */
package com.selnedor.hammer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.purchase.InAppPurchase;
import com.selnedor.ads.AdMobSDKSupport;
import com.selnedor.ads.NativeAdInfo;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.ImageBuffer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.engine.Engine;

public class AdMobTest extends GameTest
{
	/**
	 * Overrides requestPurchase to record the requested SKU without calling the superclass, so
	 * purchaseFromAd can check which id the ad asked for.
	 */
	public static class Buyer extends HammerGameActivity
	{
		String sku;

		@Override
		public void requestPurchase(String id) {
			sku = id;
		}
	}

	/**
	 * Returns the most recently added child of the content frame, or null when the frame has no
	 * children, since getChildAt returns null out of range.
	 */
	static View last(Activity a) {
		ViewGroup c = a.findViewById(android.R.id.content);
		return c.getChildAt(c.getChildCount() - 1);
	}

	/**
	 * Checks the size and four bytes per pixel: a 16 by 16 image must hold 1024 bytes.
	 */
	static void image(ImageBuffer b, int w, int h) {
		assertEquals(w, b.width);
		assertEquals(h, b.height);
		assertEquals(w * h * 4, b.data.length);
	}

	/**
	 * Returns the last visible AdView among the content children, so a hidden or removed banner
	 * yields null.
	 */
	static AdView banner(Activity a) {
		AdView v = null;
		ViewGroup c = a.findViewById(android.R.id.content);
		for (int i = 0; i < c.getChildCount(); ++i)
			if (c.getChildAt(i) instanceof AdView && c.getChildAt(i).getVisibility() == View.VISIBLE)
				v = (AdView) c.getChildAt(i);
		return v;
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void banner() throws Exception {
		// The first boot has banners refused. Waiting until the engine was asked makes the null
		// check meaningful rather than merely early.
		Engine.shouldShowBanner = false;
		HammerGameActivity off = boot();
		assertTrue(await(() -> !Engine.calls("nativeShouldShowBannerCurrently").isEmpty()));
		assertNull(banner(off));
		Engine.shouldShowBanner = true;
		HammerGameActivity a = boot();
		assertTrue(await(() -> banner(a) != null));
		assertEquals(a.getString(R.string.app_google_ads_id), banner(a).getAdUnitId());
		// This is the expected minimum height at the xxhdpi density set by the Config qualifier.
		assertEquals(150, banner(a).getMinimumHeight());
		a.setBannerVisible(false);
		assertNull(banner(a));
		a.setBannerVisible(true);
		assertNotNull(banner(a));
		// After disableAds, with javaBannerAdsEnabled also off, setBannerVisible(true) no longer
		// brings the banner back.
		a.disableAds();
		assertNull(banner(a));
		Engine.javaBannerAdsEnabled = false;
		a.setBannerVisible(true);
		assertNull(banner(a));
		// getAdMobBannerSize is private to GameActivityBase, so reflection reaches it. 720 by 112
		// is the pixel size expected for this configuration.
		Method m = GameActivityBase.class.getDeclaredMethod("getAdMobBannerSize");
		m.setAccessible(true);
		assertEquals(new Point(720, 112), m.invoke(a));
	}

	@Test
	public void interstitials() {
		AdMobSDKSupport s = launch().get().getAdMobSDKSupport();
		String u = "ca-app-pub-0000000000000000/000000000";
		// The first argument of the first nativeSetAdMob call is the unit-id array. u + 1 is
		// string concatenation, giving three ids that differ only in their final digit.
		assertArrayEquals(new String[] {u + 1, u + 2, u + 3}, (Object[]) Engine.calls("nativeSetAdMob").get(0)[0]);
		assertTrue(await(() -> s.isInterstitialAdAvailable() && s.isInterstitialVideoAdAvailable()));
		// Showing consumes the loaded ads, so availability drops at once. Each completion reaches
		// the engine once, and the last await shows that both ads load again.
		s.showInterstitialAd();
		s.showInterstitialVideoAd();
		assertFalse(s.isInterstitialAdAvailable());
		assertEquals(1, Engine.calls("nativeAdMobDidCompleteInterstitialAd").size());
		assertEquals(1, Engine.calls("nativeAdMobDidCompleteInterstitialVideo").size());
		assertTrue(await(() -> s.isInterstitialAdAvailable() && s.isInterstitialVideoAdAvailable()));
	}

	@Test
	public void failedLoad() {
		HammerGameActivity a = launch().get();
		// Invalid unit ids make both loads fail. Waiting for the video failure and then counting a
		// single plain failure shows each is reported once.
		AdMobSDKSupport s = new AdMobSDKSupport(a, "", "bad", "bad", new Hashtable<>());
		assertTrue(await(() -> !Engine.calls("nativeAdMobFailedInterstitialVideo").isEmpty()));
		assertEquals(1, Engine.calls("nativeAdMobFailedInterstitialAd").size());
		assertFalse(s.isInterstitialAdAvailable());
		// Loads that failed while offline are made again when the game next asks for an ad.
		ConnectivityManager m = a.getSystemService(ConnectivityManager.class);
		NetworkInfo n = m.getActiveNetworkInfo();
		// With no active network, both loads of the new instance fail, which gives the second
		// video failure. Restoring the saved network info lets the next requests succeed.
		shadowOf(m).setActiveNetworkInfo(null);
		AdMobSDKSupport o = new AdMobSDKSupport(a, "", "ca-app-pub-1/2", "ca-app-pub-1/3", new Hashtable<>());
		assertTrue(await(() -> Engine.calls("nativeAdMobFailedInterstitialVideo").size() == 2));
		shadowOf(m).setActiveNetworkInfo(n);
		assertTrue(await(() -> o.isInterstitialAdAvailable() && o.isInterstitialVideoAdAvailable()));
	}

	@Test
	public void nativeAds() {
		HammerGameActivity a = launch().get();
		AdMobSDKSupport s = a.getAdMobSDKSupport();
		String p = AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU;
		// Runs the posted main-looper work so that the first native ad has loaded before the
		// checks.
		shadowOf(getMainLooper()).idle();
		assertTrue(s.isNativeAdAvailable(p));
		NativeAdInfo i = s.getNativeAdInfo(p);
		assertEquals("g", i.provider);
		assertTrue(i.title.startsWith("Test app") && i.body.endsWith("0000000004"));
		assertEquals("Install", i.call_to_action);
		assertEquals("Free", i.price);
		assertEquals(4.5, i.stars, 0);
		image(i.icon, 16, 16);
		image(i.images.get(0), 64, 32);
		// The first ad is an app-install ad shown in a 40 by 40 view added to the content frame.
		assertTrue(last(a) instanceof NativeAppInstallAdView);
		assertEquals(40, last(a).getLayoutParams().width);
		assertEquals(40, last(a).getLayoutParams().height);
		NativeAd shown = ((NativeAdView) last(a)).getNativeAd();
		// Idling again delivers the next ad, a content ad. The replaced ad has not been destroyed
		// by that.
		shadowOf(getMainLooper()).idle();
		assertFalse(shown.isDestroyed());
		i = s.getNativeAdInfo(p);
		assertEquals("Open", i.call_to_action);
		image(i.icon, 16, 16);
		View view = last(a);
		assertTrue(view instanceof NativeContentAdView);
		shown = ((NativeAdView) view).getNativeAd();
		// place(x, y, width, height) writes the layout params, so this call gives width 70 and top
		// margin 6.
		i.ad_view_bridge.place(5, 6, 70, 30);
		assertEquals(70, ((FrameLayout.LayoutParams) view.getLayoutParams()).width);
		assertEquals(6, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);
		// destroy detaches the view from its parent and destroys the ad it shows.
		i.ad_view_bridge.destroy();
		assertNull(view.getParent());
		assertTrue(shown.isDestroyed());
		// With a filter reason set, the next ad is rejected while IS_DEBUG is off.
		Engine.adFilterReason = "rude";
		shadowOf(getMainLooper()).idle();
		assertFalse(s.isNativeAdAvailable(p));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		// In debug mode a filtered ad is still offered, carrying its reason. The finally restores
		// the static flag so that later tests run with it off.
		RuntimeConfiguration.IS_DEBUG = true;
		try {
			assertFalse(s.isNativeAdAvailable(p));
			shadowOf(getMainLooper()).idle();
			assertTrue(s.isNativeAdAvailable(p));
			assertEquals("rude", s.getNativeAdInfo(p).filtered_out_reason);
		} finally {
			RuntimeConfiguration.IS_DEBUG = false;
		}
		// An unknown placement name gives no ad and null info.
		assertFalse(s.isNativeAdAvailable("nope"));
		assertNull(s.getNativeAdInfo("nope"));
	}

	@Test
	public void purchaseFromAd() throws Exception {
		Buyer b = new Buyer();
		AdMobSDKSupport s = new AdMobSDKSupport(b, "", "bad", "", new Hashtable<>());
		// m_interstitial_ad is private, so reflection fetches the ad to make it ask for an in-app
		// purchase.
		Field f = AdMobSDKSupport.class.getDeclaredField("m_interstitial_ad");
		f.setAccessible(true);
		InAppPurchase p = ((InterstitialAd) f.get(s)).requestPurchaseFromAd("coins");
		assertEquals("coins", b.sku);
		assertTrue(s.isWaitingForPurchaseResult());
		// Only the first result is kept: the later IAP_CANCELED leaves the resolution at
		// IAP_SUCCESS and the wait ended.
		s.recordPurchaseResult(AdMobSDKSupport.IAP_SUCCESS);
		s.recordPurchaseResult(AdMobSDKSupport.IAP_CANCELED);
		assertEquals((Integer) AdMobSDKSupport.IAP_SUCCESS, p.resolution);
		assertFalse(s.isWaitingForPurchaseResult());
	}
}
