/*
 * Checks three activity hooks the engine calls: rendering text into a pixel buffer, reporting
 * device facts by index, and running a task on the GL thread after a delay.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;

import android.os.Build;
import android.provider.Settings;

import com.selnedor.game.util.ImageBuffer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class TextDeviceTest extends GameTest
{
	/** Text for the engine: width * height * 4 bytes in the colour (R = B: the host orders bytes BGRA, a device RGBA); none for empty text. */
	@Test
	public void renderText()
	{
		HammerGameActivity a = launch().get();
		// The colour is ARGB: alpha FF, red 20, green C0, blue 20.
		ImageBuffer one = a.renderA8R8G8B8Text("W", 40, 0xFF20C020, false);
		ImageBuffer three = a.renderA8R8G8B8Text("WWW", 40, 0xFF20C020, false);
		// More glyphs give a wider buffer.
		assertTrue(three.width > one.width);
		assertEquals(three.width * three.height * 4, three.data.length);
		boolean coloured = false;
		// Steps 4 bytes per pixel. One fully coloured pixel is enough, because anti-aliased edge
		// pixels carry partial values; (byte) 0xFF is -1.
		for (int i = 0; i < three.data.length; i += 4)
			coloured |= three.data[i] == 0x20 && three.data[i + 1] == (byte) 0xC0 && three.data[i + 2] == 0x20 && three.data[i + 3] == -1;
		assertTrue(coloured);
		// Empty text still returns a buffer, but its data is null.
		assertNull(a.renderA8R8G8B8Text("", 40, 0xFF20C020, false).data);
		assertTrue(a.canRenderSymbol('W'));
		assertFalse(a.canRenderSymbol('\uFFFF'));
	}

	@Test
	public void deviceInfo()
	{
		// The Build fields are set before launch so the activity reads these values.
		ShadowBuild.setDevice("hammerhead");
		ShadowBuild.setModel("Nexus 5");
		ShadowBuild.setVersionRelease("9.1");
		HammerGameActivity a = launch().get();
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "12ab");
		assertEquals("hammerhead", a.getDeviceInfo(0));
		assertEquals("Nexus 5", a.getDeviceInfo(1));
		// Index 2 is "android_" followed by the ANDROID_ID.
		assertEquals("android_12ab", a.getDeviceInfo(2));
		assertEquals("9.1", a.getDeviceInfo(3));
		assertEquals("" + Build.VERSION.SDK_INT, a.getDeviceInfo(4));
		assertEquals(Build.HOST, a.getDeviceInfo(5));
	}

	/** The runnable runs on the GL thread once the delay has passed. */
	@Test
	public void runOnGlThreadDelayed()
	{
		HammerGameActivity a = launch().get();
		AtomicReference<Thread> ran = new AtomicReference<>();
		long start = System.nanoTime();
		// The lambda can only capture an effectively final variable, so the elapsed time goes into
		// a one-element array.
		long[] after = {0};
		a.runOnGlThreadDelayed(() -> {
			after[0] = System.nanoTime() - start;
			ran.set(Thread.currentThread());
		}, 300);
		assertTrue(await(() -> ran.get() != null));
		// 300 ms is 300_000_000 ns, measured from just before the call.
		assertTrue(after[0] >= 300_000_000);
		// GLSurfaceView gives its render thread a name starting with "GLThread".
		assertTrue(ran.get().getName().startsWith("GLThread"));
	}
}
