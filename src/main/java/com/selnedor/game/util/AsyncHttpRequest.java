package com.selnedor.game.util;

import java.io.IOException;
import java.net.URL;

/** GET of a URL off the UI thread; the body (UTF-8) or the failure reaches the listener on the UI thread. */
public class AsyncHttpRequest extends AsyncHttpTask<String>
{
	public interface Listener {
		void onRequestSucceeded(int cookie, String result);
		void onRequestFailed(int cookie);
	}

	private final int m_cookie;
	private final Listener m_listener;

	public AsyncHttpRequest(int cookie, Listener listener) {
		m_cookie = cookie;
		m_listener = listener;
	}

	public void execute(String url) {
		start(url);
	}

	@Override
	protected String request(String... args) throws IOException {
		return readString(new URL(args[0]).openConnection());
	}

	@Override
	protected void succeeded(String result) {
		m_listener.onRequestSucceeded(m_cookie, result);
	}

	@Override
	protected void failed() {
		m_listener.onRequestFailed(m_cookie);
	}
}
