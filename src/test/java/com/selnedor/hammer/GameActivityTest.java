/*
 * Robolectric tests of HammerGameActivity against the engine. They cover start-up arguments and
 * services, asset extraction once per version, which storage holds the data across launches, the
 * low-space dialog, the render loop and its yield in the background, scaled touch input, sensor
 * remapping, key handling, and lifecycle events. GameTest's helpers register free space, launch,
 * idle the main looper and pump frames, and Engine records each native call with its arguments.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.MobileAds;
import com.selnedor.game.GameRenderer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import standin.engine.Engine;
import standin.engine.ShadowDisplaySurface;

public class GameActivityTest extends GameTest
{
	@Test
	public void launchHandsTheEngineItsPathsAndStartsTheServices()
	{
		HammerGameActivity game = launch().get();
		// Arguments by position: the game data path, the files dir, the language, and at index 5
		// the value 470, the same height that nativeInitGL receives below.
		Object[] init = Engine.calls("nativeInit").get(0);
		assertEquals(game.getGameDataPath(), init[1]);
		assertEquals(game.getFilesDir().getPath(), init[2]);
		assertEquals("en", init[3]);
		assertEquals(470, init[5]);
		assertArrayEquals(new Object[] {game.getString(R.string.app_chartboost_id), game.getString(R.string.app_chartboost_signature)},
				Engine.calls("nativeSetChartboost").get(0));
		assertEquals("ca-app-pub-0000000000000000~0000000001", MobileAds.appId);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.contains("onStartSession") && l.msg.contains("version=1.0")));
		assertNotNull(game.getAdMobSDKSupport());
		assertNotNull(game.getFacebookAdSDKSupport());
		// The splash is still up right after launch, before any frame has hidden it.
		assertTrue(game.isSplashScreenVisible());
	}

	@Test
	public void assetsAreExtractedOncePerVersion()
	{
		HammerGameActivity game = boot();
		File sound = new File(game.getGameDataPath(), "hammer/sounds/hit.wav");
		assertTrue(sound.isFile() && new File(game.getGameDataPath(), "hammer/music/theme.wav").isFile());
		ViewGroup splash = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
		// The splash's progress bar at child 1 shows 100 once extraction has finished.
		assertEquals(100, ((ProgressBar) splash.getChildAt(1)).getProgress());

		// After deleting one file and relaunching, the file stays gone and the splash has a single
		// child. Extraction is skipped for an unchanged version.
		assertTrue(sound.delete());
		HammerGameActivity again = boot();
		assertFalse(sound.exists());
		assertEquals(1, ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(1)).getChildCount());
	}

	@Test
	public void aLaterLaunchKeepsTheCardThatHoldsTheData()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		disk(1L << 30);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
		HammerGameActivity card = launchOnRegisteredSpace().get();
		assertTrue(frames(card, 3));
		assertEquals(card.getExternalFilesDir(null).getPath(), card.getGameDataPath());

		// The second launch registers zero free external blocks, yet the data path stays on the
		// card and nothing is created under the internal files dir. An existing installation
		// outweighs free space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 0, 0);
		HammerGameActivity again = launchOnRegisteredSpace().get();
		assertTrue(frames(again, 3));
		assertEquals(card.getGameDataPath(), again.getGameDataPath());
		assertFalse(new File(again.getFilesDir(), "hammer").exists());
	}

	@Test
	public void tooLittleSpaceShowsTheDialogWhoseQuitFinishes()
	{
		// No free blocks on either storage makes the start-up check fail. buildActivity is called
		// directly because launch would register 1 GiB.
		disk(0);
		HammerGameActivity game = Robolectric.buildActivity(HammerGameActivity.class).setup().get();
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NOT ENOUGH SPACE", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(game::isFinishing));
	}

	@Test
	public void renderLoopInitsDrawsHidesSplashAndYieldsInBackground() throws InterruptedException
	{
		ActivityController<HammerGameActivity> controller = launch();
		HammerGameActivity game = controller.get();
		assertTrue(frames(game, 3));
		// nativeInitGL gets 320 by 470 and comes before the first nativeDrawFrame.
		assertArrayEquals(new Object[] {320, 470}, Engine.calls("nativeInitGL").get(0));
		assertTrue(Engine.names().indexOf("nativeInitGL") < Engine.names().indexOf("nativeDrawFrame"));
		assertTrue(await(() -> !game.isSplashScreenVisible()));

		// A separate renderer is built only to show that surface size changes reach the engine.
		new GameRenderer(game, game).onSurfaceChanged(null, 200, 300);
		assertArrayEquals(new Object[] {200, 300}, Engine.calls("nativeOnSizeChanged").get(0));

		// renderRequests counts the render requests on the display surface at content child 0.
		AtomicInteger renders = ((ShadowDisplaySurface) Shadow.extract(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0))).renderRequests;
		// After pause, a drawn frame calls nativeYield and the request count stays flat for 100
		// ms. Resume starts requests again.
		controller.pause();
		game.drawFrame();
		assertTrue(await(() -> !Engine.calls("nativeYield").isEmpty()));
		int requests = renders.get();
		Thread.sleep(100);
		assertEquals(requests, renders.get());
		controller.resume();
		assertTrue(await(() -> renders.get() > requests));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void inputReachesTheEngineScaledAndRemapped()
	{
		HammerGameActivity game = boot();
		// Each event reaches the engine as [action, pointer id, x, y], with a move sent once per
		// pointer. Here the coordinates come out at 0.9 times: (100, 200) becomes (90, 180), (10,
		// 0) becomes (9, 0) and (50, 60) becomes (45, 54).
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 10;
		at[1].x = 50;
		at[1].y = 60;
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(await(() -> Engine.calls("nativeSendEvent").size() == 3));
		assertEquals("[[0, 0, 90.0, 180.0], [2, 0, 9.0, 0.0], [2, 1, 45.0, 54.0]]", Arrays.deepToString(Engine.calls("nativeSendEvent").toArray()));

		// With the display rotated 90 degrees, accelerometer values (1, 2, 3) reach the engine as
		// (2, 1, 3), with x and y swapped.
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {1, 2, 3}).build());
		assertArrayEquals(new Object[] {2f, 1f, 3f}, Engine.calls("nativeAccelerated").get(0));

		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, Engine.calls("nativeContextMenu").size());
		// When the engine consumes back, onKeyDown returns true and the game stays. Otherwise the
		// down and up pair makes the second nativeMenuBack call and the activity finishes.
		Engine.menuBackConsumed = true;
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
		Engine.menuBackConsumed = false;
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, Engine.calls("nativeMenuBack").size());
		assertTrue(game.isFinishing());
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		ActivityController<HammerGameActivity> controller = launch();
		HammerGameActivity game = controller.get();
		frames(game, 1);
		game.onLowMemory();
		controller.pause().resume();
		// The broadcast comes between the two pauses, which record [true] and then [false].
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idles the main looper once so the broadcast is delivered before teardown.
		await(() -> true);
		controller.pause().stop().destroy();
		assertTrue(await(() -> !Engine.calls("nativeOnGameActivityDestroy").isEmpty()));
		assertEquals("[[true], [false]]", Arrays.deepToString(Engine.calls("nativePause").toArray()));
		for (String name : new String[] {"nativeOnLowMemory", "nativeResume", "nativeStop"})
			assertEquals(name, 1, Engine.calls(name).size());
	}
}
