/*
 * Robolectric tests for the activity's audio: sound effects through SoundPool, background music
 * through MediaPlayer, and asset lookup. Pool replaces the SoundPool shadow so that each sound is
 * keyed by its asset's start offset and stop calls are counted. The at helper reads the same
 * offset so tests can tell which asset was played.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selnedor.game.shared.GameActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@Config(shadows = AudioTest.Pool.class)
public class AudioTest extends GameTest
{
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		/**
		 * The fields are static so the test can reach the pool the activity created. soundEffects
		 * resets them first so that earlier runs leave no trace.
		 */
		static Pool last;
		static int stops;

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority)
		{
			last = this;
			// Loads under the offset string used as a path, which makes wasPathPlayed and
			// getPathPlaybacks match it.
			return load("" + afd.getStartOffset(), priority);
		}

		@Implementation
		protected void stop(int stream)
		{
			stops++;
		}
	}

	static String at(HammerGameActivity a, String asset) throws Exception
	{
		try (AssetFileDescriptor afd = a.getAssets().openFd(asset)) {
			// Returns the asset's start offset as a string, the same key that Pool.load registers.
			return "" + afd.getStartOffset();
		}
	}

	/** Pool names each sound by its asset's offset: Robolectric's SoundPool neither loads from a file descriptor nor stops. */
	@Test
	public void soundEffects() throws Exception
	{
		Pool.last = null;
		Pool.stops = 0;
		HammerGameActivity a = boot();
		a.playSoundEffect("hit.wav", false, 1, 1);
		a.playSoundEffect("none.wav", false, 1, 1);
		// none.wav is missing, and stops ends at 1, so only the hit.wav stop reaches the pool.
		a.stopAllSoundEffectsWithName("none.wav");
		a.stopAllSoundEffectsWithName("hit.wav");
		a.playSoundEffect("tap.wav", true, .5f, 2);
		String tap = at(a, "app_data/sounds/tap.wav");
		assertTrue(await(() -> Pool.last != null && Pool.last.wasPathPlayed(tap)));
		// hit.wav resolves to the game_data copy, not to the engine_data one.
		assertEquals(1, Pool.last.getPathPlaybacks(at(a, "game_data/hammer/sounds/hit.wav")).size());
		assertFalse(Pool.last.wasPathPlayed(at(a, "engine_data/sounds/hit.wav")));
		ShadowSoundPool.Playback p = Pool.last.getPathPlaybacks(tap).get(0);
		// A looping play arrives as loop -1, and volume .5 and rate 2 pass through unchanged.
		assertEquals(-1, p.loop);
		assertEquals(.5f, p.leftVolume, 0);
		assertEquals(2, p.rate, 0);
		assertEquals(1, Pool.stops);
	}

	/** Play, pause, resume, stop; a play from the background is dropped. */
	@Test
	public void music()
	{
		List<MediaPlayer> players = new ArrayList<>();
		// Every source reports a 60 s duration so that players can prepare. The create listener
		// collects players to show that only one is built.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		HammerGameActivity a = boot();
		frames(a, 1);
		// The request made while appInFront is false is dropped, so only the second, foreground
		// request creates a player.
		GameActivityBase.appInFront = false;
		a.playBackgroundMusic("theme.wav", 1, true);
		GameActivityBase.appInFront = true;
		a.playBackgroundMusic("theme.wav", .5f, true);
		assertTrue(await(a::isMusicActuallyPlaying));
		assertEquals(1, players.size());
		ShadowMediaPlayer m = shadowOf(players.get(0));
		assertTrue(players.get(0).isLooping());
		a.setMusicVolume(.2f);
		a.pauseMusicPlayback();
		assertTrue(await(() -> m.getState() == State.PAUSED));
		// The volume set just before the pause has reached the player.
		assertEquals(.2f, m.getLeftVolume(), 0);
		a.resumeMusicPlaybackIfPaused();
		assertTrue(await(a::isMusicActuallyPlaying));
		a.stopBackgroundMusic();
		assertTrue(await(() -> m.getState() == State.END));
		assertFalse(a.isMusicActuallyPlaying());
	}

	/** Only music and sounds paths are looked up. */
	@Test
	public void assetFileExists() throws Exception
	{
		HammerGameActivity a = launch().get();
		assertTrue(a.assetFileExists("/game_data/hammer/music/theme.wav"));
		assertTrue(a.assetFileExists("app_data/sounds/tap.wav"));
		assertFalse(a.assetFileExists("game_data/hammer/sounds/none.wav"));
		assertFalse(a.assetFileExists("images/clock_font.png"));
		// images/ does exist in the assets, so the false above comes from the path rule, not from
		// a missing file.
		assertTrue(a.getAssets().list("images").length > 0);
	}
}
