/*
 * Forwards only the screen-off broadcast to the given IScreenOffReaction; other actions are
 * ignored.
 */
package com.selnedor.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver
{
	private final IScreenOffReaction m_reaction;

	public ScreenReceiver(IScreenOffReaction reaction) {
		m_reaction = reaction;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			m_reaction.onScreenOff();
		}
	}
}
