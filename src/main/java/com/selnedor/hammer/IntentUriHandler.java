/*
 * Gives the shared URI handler this app's scheme and ignores the incoming URI, so game_intent is
 * left unchanged.
 */
package com.selnedor.hammer;

import android.content.Intent;
import android.net.Uri;

import com.selnedor.game.IntentUriHandlerBase;

public class IntentUriHandler extends IntentUriHandlerBase
{
	@Override
	protected String getBundleScheme()
	{
		return "com.selnedor.hammer";
	}
	
	@Override
	protected void processIntentUri(Uri intent_uri, Intent game_intent)
	{
	}
}
