package com.selnedor.hammer;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import standin.engine.Engine;

/**
 * The start (README): launches the game under Robolectric as its host would and prints what the engine
 * stand-in received and what the screen holds. Not part of the test suite; run alone by name.
 */
public class HammerStart extends GameTest
{
	@Test
	public void start()
	{
		HammerGameActivity game = boot();
		frames(game, 5);

		System.out.println("== what the engine received ==");
		java.util.Map<String, Integer> seen = new java.util.HashMap<>();
		String previous = null;
		for (String name : Engine.names()) {
			int index = seen.merge(name, 1, Integer::sum) - 1;
			if (!name.equals(previous))
				System.out.println(" " + name + java.util.Arrays.deepToString(Engine.calls(name).get(index)));
			else if (index < 3 || index % 10 == 0)
				System.out.println("   again " + java.util.Arrays.deepToString(Engine.calls(name).get(index)) + " (call " + (index + 1) + ")");
			previous = name;
		}

		System.out.println("== what the screen holds ==");
		System.out.println(" splash: " + (game.isSplashScreenVisible() ? "shown" : "hidden"));
		System.out.println(" web view: " + (game.isWebViewShown() ? "shown" : "hidden"));
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			System.out.println(" " + child.getClass().getSimpleName() + ": "
					+ (child.getVisibility() == View.VISIBLE ? "visible" : "gone"));
		}
	}
}
