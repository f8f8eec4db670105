package com.selnedor.game.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** POST of a JSON body off the UI thread; the answer (UTF-8) or the failure reaches the listener on the UI thread. */
public class AsyncHttpPostJSONRequest extends AsyncHttpTask<String>
{
	public interface Listener {
		void onRequestSucceeded(int cookie, String result);
		void onRequestFailed(int cookie);
	}

	private final int m_cookie;
	private final Listener m_listener;

	public AsyncHttpPostJSONRequest(int cookie, Listener listener) {
		m_cookie = cookie;
		m_listener = listener;
	}

	public void execute(String url, String json) {
		start(url, json);
	}

	@Override
	protected String request(String... args) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(args[1].getBytes(StandardCharsets.UTF_8));
		}
		return readString(connection);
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
