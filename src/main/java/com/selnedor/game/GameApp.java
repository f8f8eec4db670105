/*
 * Application class that looks up the "app_salt" string resource by name.
 */
package com.selnedor.game;

import android.app.Application;

public class GameApp extends Application
{
	public String getSALT() {
		return getString(getResources().getIdentifier("app_salt", "string", getPackageName()));
	}
}
