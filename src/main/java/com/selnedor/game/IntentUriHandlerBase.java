package com.selnedor.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// Opens the game for a deep link of the app's own scheme, then goes away.
public abstract class IntentUriHandlerBase extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		if (uri != null && getBundleScheme().equals(uri.getScheme())) {
			Intent game_intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			game_intent.setData(uri);
			processIntentUri(uri, game_intent);
			startActivity(game_intent);
		}
		finish();
	}

	protected abstract String getBundleScheme();

	protected abstract void processIntentUri(Uri intent_uri, Intent game_intent);
}
