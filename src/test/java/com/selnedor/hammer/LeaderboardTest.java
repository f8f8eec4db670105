package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.LeaderboardsClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaderboardTest extends GameTest
{
	static final String CLASSIC = "com.selnedor.hammer.classic_game_mode.0.leaderboard";

	public static class NoSignIn extends HammerGameActivity
	{
		@Override
		protected boolean isGoogleSignInAllowed()
		{
			return false;
		}
	}

	@Before
	public void clearScores()
	{
		LeaderboardsClient.SCORES.clear();
	}

	/** A signed-in player's score lands on the leaderboard of its game mode. */
	@Test
	public void submit()
	{
		HammerGameActivity game = launch().get();
		game.initScore(CLASSIC, 120, 0);
		game.submitScoreJNIProxy();
		assertEquals(List.of(120L), LeaderboardsClient.SCORES.get(game.getString(R.string.leaderboard_classic)));
		assertEquals(1, LeaderboardsClient.SCORES.size());
	}

	/** Nothing is sent for an unknown mode, a result of 0 or without sign-in, nor shown without sign-in. */
	@Test
	public void nothingSent()
	{
		HammerGameActivity game = launch().get();
		game.initScore("unknown", 120, 0);
		game.submitScoreJNIProxy();
		game.initScore(CLASSIC, 0, 0);
		game.submitScoreJNIProxy();
		NoSignIn guest = Robolectric.buildActivity(NoSignIn.class).setup().get();
		guest.initScore(CLASSIC, 120, 0);
		guest.submitScoreJNIProxy();
		guest.showLeaderboards();
		assertNull(shadowOf(guest).getNextStartedActivity());
		assertTrue(LeaderboardsClient.SCORES.isEmpty());
	}

	/** Showing the leaderboards starts the games app's leaderboards screen. */
	@Test
	public void show()
	{
		HammerGameActivity game = launch().get();
		game.showLeaderboards();
		assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, shadowOf(game).getNextStartedActivity().getAction());
	}
}
