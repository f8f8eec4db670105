/*
 * Callback that ScreenReceiver invokes when the screen turns off.
 */
package com.selnedor.game;

public interface IScreenOffReaction
{
	void onScreenOff();
}
