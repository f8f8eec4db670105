/*
 * Tests the coin save and load, JSON POST and download paths of the game activity, using a local
 * GameServers instance and the record of native callbacks kept in Engine. start launches the
 * activity, fixes its ANDROID_ID and starts a server built with the app's salt; GameServers.start
 * points the http proxy system properties at that server. After each test, stop shuts the server
 * down and clears those properties. Each test calls the activity, then checks the callbacks that
 * Engine recorded, by name and by argument.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.selnedor.game.GameApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.engine.Engine;
import standin.server.GameServers;

public class NetworkTest extends GameTest
{
	/**
	 * start sets this field and stop uses it after every test, so each test in this class has to
	 * call start first.
	 */
	GameServers server;
	ActivityController<HammerGameActivity> controller;

	HammerGameActivity start() throws Exception
	{
		controller = launch();
		// The ID is fixed before any request, so the save and the later load in saveThenLoad both
		// come from the same ANDROID_ID.
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "2f8a");
		// The server uses the app's own salt, so the md5 secret it checks (device id, coins and
		// salt) matches the one the app builds.
		server = new GameServers(((GameApp) controller.get().getApplication()).getSALT());
		server.start();
		return controller.get();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/**
	 * Asserts that more than n calls of the named native method were recorded, then returns the
	 * first argument of the n-th call (counting from zero); for example,
	 * arg("nativeOnPearlsSavedSuccessfully", 0) is the coin count of the first save callback.
	 */
	static Object arg(String call, int n)
	{
		assertTrue(await(() -> Engine.calls(call).size() > n));
		return Engine.calls(call).get(n)[0];
	}

	/** Coins saved to the scores server are loaded back. */
	@Test
	public void saveThenLoad() throws Exception
	{
		HammerGameActivity game = start();
		game.savePearlsToServer(25);
		assertEquals(25, arg("nativeOnPearlsSavedSuccessfully", 0));
		// /load returns the coins that /save stored under the same device_id ("0" if nothing was
		// stored), so getting 25 back proves the round trip.
		game.loadPearlsFromServer();
		assertEquals(25, arg("nativeOnPearlsLoadedSuccessfully", 0));
	}

	/** A save to a server that cannot be reached fails. */
	@Test
	public void unreachable() throws Exception
	{
		HammerGameActivity game = start();
		// The port is read before server.stop, because stop clears both proxy properties.
		String port = System.getProperty("http.proxyPort");
		server.stop();
		// Setting the properties back to the closed loopback port means nothing is listening
		// there, so the save can only fail.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
		game.savePearlsToServer(25);
		assertTrue(await(() -> !Engine.calls("nativeOnFailedToSavePearlsToServer").isEmpty()));
		assertTrue(Engine.calls("nativeOnPearlsSavedSuccessfully").isEmpty());
	}

	/** A JSON POST to its url or to the default one is answered; no json sends nothing. */
	@Test
	public void jsonPost() throws Exception
	{
		HammerGameActivity game = start();
		// A null JSON body sends nothing; the count of exactly 1 after the next call proves it.
		game.sendJsonPOSTRequest(null, null);
		game.sendJsonPOSTRequest("{\"a\":1}", "http://scores.example/json");
		assertTrue(await(() -> Engine.calls("nativeOnJSONPostRequestCompleted").size() == 1));
		// GameServers answers every POST with status 200 and echoes the body, so each completion
		// carries the JSON that was sent, whether the request went to the given URL or the default
		// one.
		game.sendJsonPOSTRequest("{\"b\":2}", null);
		assertTrue(await(() -> Engine.calls("nativeOnJSONPostRequestCompleted").size() == 2));
		assertArrayEquals(new Object[] {true, "{\"a\":1}"}, Engine.calls("nativeOnJSONPostRequestCompleted").get(0));
		assertArrayEquals(new Object[] {true, "{\"b\":2}"}, Engine.calls("nativeOnJSONPostRequestCompleted").get(1));
	}

	/** Downloads run in order into new folders; a pause holds the next one until resume. */
	@Test
	public void downloads() throws Exception
	{
		HammerGameActivity game = start();
		// The sources are local files opened through file: URIs, so the downloads need no server.
		File dir = game.getCacheDir(), a = new File(dir, "a"), b = new File(dir, "b");
		Files.writeString(a.toPath(), "one");
		Files.writeString(b.toPath(), "two");
		// The folders x/y and x/z do not exist yet, so the download itself must create them.
		File localA = new File(dir, "x/y/a"), localB = new File(dir, "x/z/b");
		long first = game.enqueueDownload(a.toURI().toString(), localA.getPath(), 7);
		assertTrue(await(() -> localA.length() == 3));
		controller.pause();
		long second = game.enqueueDownload(b.toURI().toString(), localB.getPath(), 0);
		// This pause gives the queued download time to run if the activity pause did not hold it;
		// localB still missing afterwards shows that it was held.
		Thread.sleep(300);
		assertFalse(localB.exists());
		controller.resume();
		assertTrue(await(() -> localB.length() == 3));
		assertEquals("two", Files.readString(localB.toPath()));
		// Download ids are positive and grow with each enqueue.
		assertTrue(first > 0 && second > first);
	}
}
