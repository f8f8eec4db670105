/*
 * Runs every sound and music call as a task on this handler thread, in the order the calls were
 * made, so callers never block. Short sounds go through one shared SoundPool, which the first
 * soundLoad creates. The pool is keyed by asset file name, and the most recent stream ids of each
 * name are kept so that soundStop can stop them. Music plays one asset at a time through a
 * MediaPlayer, using the context that musicLoad stored. start() must come before the first call,
 * and reset() clears everything and ends the thread.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.selnedor.game.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The game's audio thread: every call is posted to it, so callers never wait for the audio.
public class AudioPoolThread extends HandlerThread
{
	private static final String TAG = "AudioPoolThread";
	/**
	 * Both the pool's stream limit and the cap on stream ids kept per sound name.
	 */
	private static final int MAX_STREAMS = 16;

	/**
	 * Created lazily by post(), under its lock.
	 */
	private Handler m_handler = null;

	// touched on this thread only
	private SoundPool m_sound_pool = null;
	/**
	 * Asset file name to SoundPool sample id; a file name loaded twice keeps only its newest id.
	 */
	private final Map<String, Integer> m_sound_ids = new HashMap<String, Integer>();
	/**
	 * Sound name to the ids of its latest streams, with at most MAX_STREAMS per name.
	 */
	private final Map<String, List<Integer>> m_stream_ids = new HashMap<String, List<Integer>>();
	/**
	 * Music file name to its asset path "dir/name"; filled by musicLoad, read by musicPlay.
	 */
	private final Map<String, String> m_music_paths = new HashMap<String, String>();
	private Context m_music_context = null;
	/**
	 * Set only by a pause, so musicResume restarts a paused track but not a stopped one.
	 */
	private boolean m_music_paused = false;

	// read from any thread by isMusicPlaying()
	private volatile MediaPlayer m_media_player = null;

	public AudioPoolThread() {
		super("AudioPoolThread");
	}

	/**
	 * The thread must already be started, since getLooper only waits for a thread that is alive.
	 */
	private synchronized void post(Runnable task) {
		if (m_handler == null) {
			// getLooper() waits until the started thread has its looper
			m_handler = new Handler(getLooper());
		}
		m_handler.post(task);
	}

	public void soundLoad(final Context context, final String folder) {
		post(new Runnable() {
			public void run() {
				String dir = StringUtils.trimPathSeparators(folder);
				if (m_sound_pool == null) {
					m_sound_pool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
				}
				for (String name : listAssets(context, dir)) {
					try (AssetFileDescriptor afd = context.getAssets().openFd(dir + "/" + name)) {
						// Loading a name again swaps in the new sample and unloads the old one.
						Integer old_id = m_sound_ids.put(name, m_sound_pool.load(afd, 1));
						if (old_id != null) m_sound_pool.unload(old_id);
					} catch (IOException e) {
						Log.e(TAG, "cannot load sound " + dir + "/" + name, e);
					}
				}
			}
		});
	}

	public void soundPlay(final String name, final boolean loop, final float gain, final float pitch) {
		post(new Runnable() {
			public void run() {
				Integer sound_id = m_sound_ids.get(name);
				// Names that no soundLoad listed are ignored.
				if (sound_id == null) return;
				// Loop -1 repeats until stopped and 0 plays once; gain sets both channels.
				int stream_id = m_sound_pool.play(sound_id, gain, gain, 1, loop ? -1 : 0, pitch);
				List<Integer> streams = m_stream_ids.get(name);
				if (streams == null) {
					streams = new ArrayList<Integer>();
					m_stream_ids.put(name, streams);
				}
				streams.add(stream_id);
				// only the last MAX_STREAMS streams of the pool can still be playing
				if (streams.size() > MAX_STREAMS) streams.remove(0);
			}
		});
	}

	public void soundStop(final String name) {
		post(new Runnable() {
			public void run() {
				// Removed, not just read, so the next play of this name starts a fresh list.
				List<Integer> streams = m_stream_ids.remove(name);
				if (streams == null) return;
				for (int stream_id : streams) {
					m_sound_pool.stop(stream_id);
				}
			}
		});
	}

	public void musicLoad(final Context context, final String folder) {
		post(new Runnable() {
			public void run() {
				m_music_context = context;
				String dir = StringUtils.trimPathSeparators(folder);
				for (String name : listAssets(context, dir)) {
					m_music_paths.put(name, dir + "/" + name);
				}
			}
		});
	}

	public void musicPlay(final String name, final float volume, final boolean looped) {
		post(new Runnable() {
			public void run() {
				String path = m_music_paths.get(name);
				if (path == null) return;
				// Any current track is stopped and released before the new one is set up.
				stopMusic();
				MediaPlayer player = new MediaPlayer();
				try (AssetFileDescriptor afd = m_music_context.getAssets().openFd(path)) {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					player.setLooping(looped);
					player.setVolume(volume, volume);
					player.prepare();
					player.start();
					// Published only after start() succeeds, so the field never holds a
					// half-set-up player.
					m_media_player = player;
				} catch (Exception e) {
					// a track that cannot be played must not end the audio thread
					Log.e(TAG, "cannot play music " + path, e);
					// The failed player is released here, because it was never stored.
					player.release();
				}
			}
		});
	}

	public void musicPause() {
		post(new Runnable() {
			public void run() {
				MediaPlayer player = m_media_player;
				if (player != null && player.isPlaying()) {
					player.pause();
					m_music_paused = true;
				}
			}
		});
	}

	public void musicResume() {
		post(new Runnable() {
			public void run() {
				MediaPlayer player = m_media_player;
				if (player != null && m_music_paused) {
					player.start();
					m_music_paused = false;
				}
			}
		});
	}

	public void musicStop() {
		post(new Runnable() {
			public void run() {
				stopMusic();
			}
		});
	}

	public void setMusicVolume(final float volume) {
		post(new Runnable() {
			public void run() {
				MediaPlayer player = m_media_player;
				if (player != null) player.setVolume(volume, volume);
			}
		});
	}

	/**
	 * Reads the volatile field directly on the caller's thread, without posting a task.
	 */
	public boolean isMusicPlaying() {
		MediaPlayer player = m_media_player;
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			// released on the audio thread meanwhile
			return false;
		}
	}

	public void reset() {
		post(new Runnable() {
			public void run() {
				stopMusic();
				if (m_sound_pool != null) {
					m_sound_pool.release();
					m_sound_pool = null;
				}
				m_sound_ids.clear();
				m_stream_ids.clear();
			}
		});
		// quitSafely lets tasks already queued, this cleanup among them, run first; the thread
		// then ends and cannot take new work.
		quitSafely();
	}

	private void stopMusic() {
		MediaPlayer player = m_media_player;
		if (player == null) return;
		// Cleared before stop(), so isMusicPlaying on other threads sees no player rather than a
		// released one.
		m_media_player = null;
		m_music_paused = false;
		player.stop();
		player.release();
	}

	private static String[] listAssets(Context context, String dir) {
		try {
			return context.getAssets().list(dir);
		} catch (IOException e) {
			Log.e(TAG, "cannot list assets of " + dir, e);
			// An empty list makes the load loops do nothing.
			return new String[0];
		}
	}
}
