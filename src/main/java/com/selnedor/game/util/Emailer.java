/*
 * Keeps the activity passed at construction; nothing else uses it here.
 */
package com.selnedor.game.util;

import android.app.Activity;

public class Emailer
{
	private final Activity m_activity;

	public Emailer(Activity activity) {
		m_activity = activity;
	}
}
