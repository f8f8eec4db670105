package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.engine.Engine;

public class ChartboostTest extends GameTest
{
	static void idleFor(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A cached rewarded video plays to its end; reward and close reach the engine 100 ms later. */
	@Test
	public void rewardedVideo()
	{
		HammerGameActivity game = launch().get();
		idleFor(0);
		assertTrue(game.isChartBoostRewardedVideoAdAvailable());
		game.showChartBoostRewardedVideoAd();
		idleFor(Chartboost.AD_DURATION_MS);
		assertTrue(Engine.calls("nativeChartboostDidCompleteRewardedVideo").isEmpty());
		idleFor(100);
		assertTrue(await(() -> Engine.calls("nativeChartboostFailedRewardedVideo").size() == 1));
		assertArrayEquals(new Object[] {10}, Engine.calls("nativeChartboostDidCompleteRewardedVideo").get(0));
	}

	/** An ad not cached is cached instead of shown; back while an ad shows closes the ad, not the game. */
	@Test
	public void uncachedAndBack()
	{
		HammerGameActivity game = launch().get();
		idleFor(0);
		game.showChartBoostInterstitialAd();
		assertFalse(game.isChartBoostInterstitialAdAvailable());
		game.onBackPressed();
		assertFalse(game.isFinishing());
		game.showChartBoostInterstitialAd();
		idleFor(0);
		assertTrue(game.isChartBoostInterstitialAdAvailable());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	/** Event parameters reach Flurry as a map; the session starts with the version name and ends at onStop. */
	@Test
	public void analytics()
	{
		ActivityController<HammerGameActivity> controller = launch();
		controller.get().logAnalitycsEvent("name", "a:1;b:2");
		controller.get().logAnalyticsEvent("one", "k", "v");
		controller.pause().stop();
		List<String> log = new ArrayList<>();
		ShadowLog.getLogsForTag("FlurryAgent").forEach(item -> log.add(item.msg));
		assertTrue(log.toString(), log.contains("onStartSession key=" + controller.get().getString(R.string.app_flurry_id) + " version=1.0"));
		assertTrue(log.contains("onEvent name {a=1, b=2}"));
		assertTrue(log.contains("onEvent one {k=v}"));
		assertEquals("onEndSession", log.get(log.size() - 1));
	}
}
