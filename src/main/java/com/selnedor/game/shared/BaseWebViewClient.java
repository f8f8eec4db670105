/*
 * Web view client that hands mail, market and play links to the game activity and lets the WebView
 * load every other URL itself.
 */
package com.selnedor.game.shared;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient
{
	private final GameActivityBase m_game_activity;

	public BaseWebViewClient(GameActivityBase game_activity) {
		m_game_activity = game_activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// links the web view cannot show go to the activity (e-mail client, store)
		if (url.startsWith("mailto:") || url.startsWith("market:") || url.startsWith("play:")) {
			m_game_activity.openHTMLFile(url, false);
			// True stops the WebView from loading the link itself.
			return true;
		}
		// False leaves loading to the WebView, as for http pages.
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// The request-based callback reuses the string version, so both paths behave the same.
		return shouldOverrideUrlLoading(view, request.getUrl().toString());
	}
}
