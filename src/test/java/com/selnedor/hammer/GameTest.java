package com.selnedor.hammer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import standin.engine.Engine;

/** Plays the host's part for the start and the tests: disk space, launch, main looper, renderer frames. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	@Before
	public void resetEngine()
	{
		Engine.reset();
	}

	/** The device's free space on both storages (Robolectric's StatFs has none until it is registered). */
	public static void disk(long bytes)
	{
		int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	/** create/start/resume/postResume with 1 GiB free. */
	public static ActivityController<HammerGameActivity> launch()
	{
		disk(1L << 30);
		return launchOnRegisteredSpace();
	}

	/** create/start/resume/postResume with the space registered; vsyncs leave Robolectric's clock to the test. */
	public static ActivityController<HammerGameActivity> launchOnRegisteredSpace()
	{
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		return Robolectric.buildActivity(HammerGameActivity.class).setup();
	}

	/** Idles the main looper until the condition holds; false after 10 s. */
	public static boolean await(BooleanSupplier condition)
	{
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Plays the renderer until the engine has drawn the given number of frames after nativeInitGL. */
	public static boolean frames(HammerGameActivity activity, int frames)
	{
		int before = Engine.calls("nativeDrawFrame").size();
		return await(() -> {
			activity.drawFrame();
			return Engine.calls("nativeDrawFrame").size() >= before + frames;
		});
	}

	/** The launched game after the asset extraction, nativeInitGL and the frames that hide the splash. */
	public static HammerGameActivity boot()
	{
		HammerGameActivity activity = launch().get();
		frames(activity, 3);
		await(() -> !activity.isSplashScreenVisible());
		return activity;
	}
}
