/*
 * Game activity base that wires ad and leaderboard support into onCreate. It reads ad unit and
 * zone ids from string resources by name and builds the AdMob and Facebook helpers, which stay
 * reachable through getters. Play Games sign-in runs only when a subclass allows it. Its success
 * result sets m_signed_in, and score submission and leaderboard display both require that flag.
 */
package com.selnedor.game.ge;

import android.os.Bundle;

import com.google.android.gms.games.PlayGames;
import com.selnedor.ads.AdMobSDKSupport;
import com.selnedor.ads.FacebookAdSDKSupport;
import com.selnedor.game.GameActivity;

import java.util.Hashtable;

public abstract class GameEngineActivity extends GameActivity
{
	/**
	 * Request code passed with the leaderboard activity intent.
	 */
	private static final int RC_LEADERBOARD_UI = 9004;

	private AdMobSDKSupport m_admob_sdk_support = null;
	private FacebookAdSDKSupport m_facebook_sdk_support = null;
	/**
	 * Stays false until sign-in succeeds, so leaderboard calls do nothing until then.
	 */
	private boolean m_signed_in = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, so the base activity is set up first.
		initLeaderboards();
		initAchivements();

		Hashtable<String, String> native_ad_ids = new Hashtable<String, String>();
		// Each native placement name is stored with its resource value; a missing resource stores
		// "".
		for (String placement : new String[] {AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU, AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY,
				AdMobSDKSupport.R_ADMOB_NATIVE_INTERSTITIAL_AD, AdMobSDKSupport.R_ADMOB_NATIVE_CUSTOM_AD})
			native_ad_ids.put(placement, getStringByName(placement));

		m_admob_sdk_support = new AdMobSDKSupport(this, getStringByName(AdMobSDKSupport.R_BANNER_AD_UNIT_ID),
				getStringByName(AdMobSDKSupport.R_INTERSTITIAL_AD_UNIT_ID),
				getStringByName(AdMobSDKSupport.R_INTERSTITIAL_VIDEO_AD_UNIT_ID), native_ad_ids);

		m_facebook_sdk_support = new FacebookAdSDKSupport(this, getStringByName(FacebookAdSDKSupport.R_APP_ID),
				getStringByName(FacebookAdSDKSupport.R_INTERSTITIAL_ZONE_ID),
				getStringByName(FacebookAdSDKSupport.R_GAMEPLAY_BANNER_ZONE_ID),
				getStringByName(FacebookAdSDKSupport.R_MENU_BANNER_ZONE_ID),
				getStringByName(FacebookAdSDKSupport.R_CUSTOM_AD_ZONE_ID));

		// Sign-in is asynchronous: m_signed_in changes later, on success, not before onCreate
		// returns.
		if (isGoogleSignInAllowed())
			PlayGames.getGamesSignInClient(this).signIn().addOnSuccessListener(result -> m_signed_in = result.isAuthenticated());
	}

	/** A string resource by name ("string" type, as both ad helpers name theirs); empty when the app has none. */
	private String getStringByName(String name)
	{
		// getIdentifier returns 0 when the app defines no string of that name.
		int id = getResources().getIdentifier(name, AdMobSDKSupport.RESOURCE_TYPE, getPackageName());
		return (id != 0) ? getString(id) : "";
	}

	public AdMobSDKSupport getAdMobSDKSupport()
	{
		return m_admob_sdk_support;
	}

	public FacebookAdSDKSupport getFacebookAdSDKSupport()
	{
		return m_facebook_sdk_support;
	}

	protected boolean isGoogleSignInAllowed()
	{
		// Off by default; subclasses override this to turn on Play Games sign-in.
		return false;
	}

	@Override
	public void submitScore()
	{
		String leaderboard = getLeaderboard(getGameModeName());
		// Only positive results for a mode with a known leaderboard are sent, for example no score
		// of 0.
		if (m_signed_in && leaderboard != null && getGameResult() > 0)
			PlayGames.getLeaderboardsClient(this).submitScore(leaderboard, getGameResult());
	}

	@Override
	public void showLeaderboards()
	{
		// Without sign-in, no leaderboard intent is requested.
		if (m_signed_in)
			PlayGames.getLeaderboardsClient(this).getAllLeaderboardsIntent()
					.addOnSuccessListener(intent -> startActivityForResult(intent, RC_LEADERBOARD_UI));
	}
}
