/*
 * Adapts the engine activity to this game by giving it the game's sound and music folders,
 * allowing Google sign-in, and setting its leaderboard and achievement ids.
 */
package com.selnedor.hammer;

import com.selnedor.game.ge.GameEngineActivity;

public class HammerGameActivity extends GameEngineActivity 
{	
	
	protected void fillSoundsMap()
	{
		super.fillSoundsMap();

		// Both folders are added after the base map is filled, engine sounds first and then the
		// game's own sounds.
		fillSoundMap("/engine_data/sounds/");
		fillSoundMap("/game_data/hammer/sounds/");
	}
	
	protected void preloadAllMusic()
	{
		loadBackgroundMusic("/game_data/hammer/music/");
	}
	
    protected boolean isGoogleSignInAllowed()
    {
    	return true;
    }

	protected void initLeaderboards() 
	{
	   	super.initLeaderboards();
	   	
	   	// Clearing right after super.initLeaderboards drops any ids the base class added, so only
	   	// the two game-mode leaderboards below remain.
	   	m_leaderboard_ids.clear();
	   	
	    m_leaderboard_ids.put("com.selnedor.hammer.default_game_mode.0.leaderboard",
	    		getString(R.string.leaderboard_top));
	    m_leaderboard_ids.put("com.selnedor.hammer.classic_game_mode.0.leaderboard",
	    	    getString(R.string.leaderboard_classic));
	}

	protected void initAchivements() 
	{
	   	// The base version is not called here, and the map is left empty.
	   	m_achievement_ids.clear();
	}
}
