// Stand-in for Chartboost's Chartboost (the vendor SDK is not served in a usable form): cached per location, shown for a simulated time.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	/**
	 * Every completed rewarded video pays this fixed amount in this stub, while in Chartboost the
	 * amount is set per app outside the code.
	 */
	public static final int REWARD = 10;
	public static final long AD_DURATION_MS = 3000;

	private static volatile boolean m_started = false;
	private static ChartboostDelegate m_delegate;
	private static final Set<String> m_interstitials = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> m_rewarded_videos = Collections.synchronizedSet(new HashSet<String>());
	private static Showing m_showing;

	// The ad on screen; it ends by itself after AD_DURATION_MS unless closed before.
	private static class Showing implements Runnable {
		final String location;
		final boolean rewarded;

		Showing(String location, boolean rewarded) {
			this.location = location;
			this.rewarded = rewarded;
		}

		@Override
		public void run() {
			if (m_showing == this) {
				m_showing = null;
				end(this, true);
			}
		}
	}

	// A new session starts with no cached ads.
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		// appId and appSignature are ignored here, so any values start a session, whereas
		// Chartboost uses them to identify the app to its servers.
		m_interstitials.clear();
		m_rewarded_videos.clear();
		m_showing = null;
		m_started = true;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		m_delegate = delegate;
	}

	// The stand-in has no separate ad activity and does not re-cache by itself.
	public static void setImpressionsUseActivities(boolean useActivities) {}

	public static void setAutoCacheAds(boolean autoCache) {}

	/**
	 * These lifecycle calls do nothing in this stub, while the real SDK needs them to follow the
	 * host activity.
	 */
	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	// The session ends with its activity.
	public static void onDestroy(Activity activity) {
		m_started = false;
		m_interstitials.clear();
		m_rewarded_videos.clear();
		m_showing = null;
	}

	// Closes the ad on screen, without reward.
	public static boolean onBackPressed() {
		Showing showing = m_showing;
		if (showing == null) {
			return false;
		}
		m_showing = null;
		end(showing, false);
		return true;
	}

	public static boolean hasInterstitial(String location) {
		return m_interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return m_rewarded_videos.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!m_started) {
					m_delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else if (m_delegate.shouldRequestInterstitial(location)) {
					m_interstitials.add(location);
					m_delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!m_started) {
					m_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else {
					m_rewarded_videos.add(location);
					m_delegate.didCacheRewardedVideo(location);
				}
			}
		});
	}

	// Called on the main thread.
	public static void showInterstitial(String location) {
		if (!m_interstitials.contains(location)) {
			m_delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (m_delegate.shouldDisplayInterstitial(location)) {
			m_interstitials.remove(location);
			show(new Showing(location, false));
			m_delegate.didDisplayInterstitial(location);
		}
	}

	// Called on the main thread.
	public static void showRewardedVideo(String location) {
		if (!m_rewarded_videos.contains(location)) {
			m_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (m_delegate.shouldDisplayRewardedVideo(location)) {
			m_rewarded_videos.remove(location);
			show(new Showing(location, true));
			m_delegate.didDisplayRewardedVideo(location);
		}
	}

	private static void show(Showing showing) {
		m_showing = showing;
		new Handler(Looper.getMainLooper()).postDelayed(showing, AD_DURATION_MS);
	}

	private static void end(Showing showing, boolean watched) {
		if (showing.rewarded) {
			if (watched) {
				m_delegate.didCompleteRewardedVideo(showing.location, REWARD);
			}
			m_delegate.didDismissRewardedVideo(showing.location);
			m_delegate.didCloseRewardedVideo(showing.location);
		} else {
			m_delegate.didDismissInterstitial(showing.location);
			m_delegate.didCloseInterstitial(showing.location);
		}
	}
}
