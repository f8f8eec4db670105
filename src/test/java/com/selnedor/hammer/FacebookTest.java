/*
 * Robolectric tests for FacebookAdSDKSupport's native ads. They cover loading into a zone and the
 * fields of the resulting NativeAdInfo, covers that are unreadable or absent, load errors reported
 * to the engine, the engine's ad filter in release and debug modes, and unknown zone names.
 * Results are read through the support object's availability and info calls and through the calls
 * Engine records.
 */
package com.selnedor.hammer;

import static android.os.Looper.getMainLooper;
import static com.selnedor.ads.FacebookAdSDKSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.selnedor.ads.FacebookAdSDKSupport;
import com.selnedor.ads.NativeAdInfo;
import com.selnedor.game.shared.RuntimeConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import standin.engine.Engine;

public class FacebookTest extends GameTest
{
	@Test
	public void loadToReady() {
		HammerGameActivity a = launch().get();
		FacebookAdSDKSupport f = a.getFacebookAdSDKSupport();
		String id = a.getString(R.string.FACEBOOK_NATIVE_BANNER_AD_MENU);
		// Availability comes first, and the jniOnAdLoaded await then confirms that the engine was
		// told as well.
		assertTrue(await(() -> f.isNativeAdAvailable(R_MENU_BANNER_ZONE_ID)));
		assertTrue(await(() -> !Engine.calls("jniOnAdLoaded").isEmpty()));
		NativeAdInfo i = f.getNativeAdInfo(R_MENU_BANNER_ZONE_ID);
		assertEquals("f", i.provider);
		assertEquals("for " + id, i.subtitle);
		assertEquals("Install", i.call_to_action);
		assertTrue(i.title.startsWith("Test ad") && i.body.endsWith(id) && i.social_context.endsWith("use it"));
		AdMobTest.image(i.icon, 16, 16);
		AdMobTest.image(i.images.get(0), 64, 32);
		assertNotNull(i.ad_view_bridge);
		// The ad's view is the newest content child: 1 by 1 px, holding only the AdChoices view. A
		// click reports the placement id to the engine.
		ViewGroup v = (ViewGroup) AdMobTest.last(a);
		assertEquals(1, v.getLayoutParams().width);
		assertEquals(1, v.getLayoutParams().height);
		assertEquals(1, v.getChildCount());
		assertTrue(v.getChildAt(0) instanceof AdChoicesView);
		v.performClick();
		assertTrue(await(() -> !Engine.calls("jniOnAdClicked").isEmpty()));
		assertEquals(id, Engine.calls("jniOnAdClicked").get(0)[0]);
	}

	@Test
	public void failures() throws Exception {
		HammerGameActivity a = launch().get();
		FacebookAdSDKSupport f = a.getFacebookAdSDKSupport();
		assertTrue(await(() -> f.isNativeAdAvailable(R_CUSTOM_AD_ZONE_ID)));
		// s_ads_loaded counts the loads so far, so count + 1 names the cache file the next load
		// writes its cover to. A link to /dev/null makes that cover empty, and the ad then arrives
		// with its icon but null images.
		Field n = NativeAd.class.getDeclaredField("s_ads_loaded");
		n.setAccessible(true);
		File cover = new File(a.getCacheDir(), "fbad_" + (n.getInt(null) + 1) + "_cover.png");
		Files.createSymbolicLink(cover.toPath(), Paths.get("/dev/null"));
		f.requestNativeAd(R_CUSTOM_AD_ZONE_ID);
		assertTrue(await(() -> f.isNativeAdAvailable(R_CUSTOM_AD_ZONE_ID)));
		NativeAdInfo i = f.getNativeAdInfo(R_CUSTOM_AD_ZONE_ID);
		AdMobTest.image(i.icon, 16, 16);
		assertNull(i.images);
		// With no cover at all the images are null as well. The flag is static, so the finally
		// clears it.
		NativeAd.s_without_cover = true;
		try {
			f.requestNativeAd(R_CUSTOM_AD_ZONE_ID);
			assertTrue(await(() -> f.isNativeAdAvailable(R_CUSTOM_AD_ZONE_ID)));
			assertNull(f.getNativeAdInfo(R_CUSTOM_AD_ZONE_ID).images);
		} finally {
			NativeAd.s_without_cover = false;
		}
		// With all ids empty, the load error reaches the engine with an empty first argument, and
		// no ad is available.
		FacebookAdSDKSupport e = new FacebookAdSDKSupport(a, "", "", "", "", "");
		assertTrue(await(() -> !Engine.calls("jniOnAdError").isEmpty()));
		assertEquals("", Engine.calls("jniOnAdError").get(0)[0]);
		assertFalse(e.isNativeAdAvailable(R_MENU_BANNER_ZONE_ID));
	}

	@Test
	public void filter() {
		// With the filter on during launch, the first loads are rejected. Clearing it and
		// re-requesting only the menu banner leaves the custom zone still empty.
		Engine.adFilterReason = "rude";
		FacebookAdSDKSupport f = launch().get().getFacebookAdSDKSupport();
		shadowOf(getMainLooper()).idle();
		Engine.adFilterReason = null;
		f.requestNativeAd(R_MENU_BANNER_ZONE_ID);
		assertTrue(await(() -> f.isNativeAdAvailable(R_MENU_BANNER_ZONE_ID)));
		assertFalse(f.isNativeAdAvailable(R_CUSTOM_AD_ZONE_ID));
		Engine.adFilterReason = "rude";
		// In debug mode a filtered ad is delivered anyway, carrying the reason.
		RuntimeConfiguration.IS_DEBUG = true;
		try {
			f.requestNativeAd(R_CUSTOM_AD_ZONE_ID);
			assertTrue(await(() -> f.isNativeAdAvailable(R_CUSTOM_AD_ZONE_ID)));
			assertEquals("rude", f.getNativeAdInfo(R_CUSTOM_AD_ZONE_ID).filtered_out_reason);
		} finally {
			RuntimeConfiguration.IS_DEBUG = false;
		}
	}

	@Test
	public void unknownType() {
		FacebookAdSDKSupport f = launch().get().getFacebookAdSDKSupport();
		shadowOf(getMainLooper()).idle();
		// The count before and after shows that an unknown zone never reaches the engine's allow
		// check.
		int n = Engine.calls("nativeCheckIfAdIsAllowed").size();
		f.requestNativeAd("nope");
		shadowOf(getMainLooper()).idle();
		assertEquals(n, Engine.calls("nativeCheckIfAdIsAllowed").size());
		assertFalse(f.isNativeAdAvailable("nope"));
		assertNull(f.getNativeAdInfo("nope"));
	}
}
