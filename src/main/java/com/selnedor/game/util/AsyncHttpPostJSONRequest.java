package com.selnedor.game.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** POST of a JSON body off the UI thread; the answer (UTF-8) or the failure reaches the listener on the UI thread. */
public class AsyncHttpPostJSONRequest extends AsyncHttpRequest
{
	public AsyncHttpPostJSONRequest(int cookie, Listener listener) {
		super(cookie, listener);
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
}
