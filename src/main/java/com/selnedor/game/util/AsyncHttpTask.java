package com.selnedor.game.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Shared part of the async requests: request() runs on its own thread, the outcome is handed to the
 * UI thread (succeeded with a non-null result, else failed).
 */
abstract class AsyncHttpTask<R>
{
	protected abstract R request(String... args) throws IOException;

	protected abstract void succeeded(R result);

	protected abstract void failed();

	protected final void start(final String... args) {
		final Handler ui_handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				R result = null;
				try {
					result = request(args);
				} catch (IOException e) {
				}
				final R outcome = result;
				ui_handler.post(new Runnable() {
					@Override
					public void run() {
						if (outcome != null) succeeded(outcome);
						else failed();
					}
				});
			}
		}).start();
	}

	/** The response body stream; an HTTP status other than 2xx is an IOException. */
	static InputStream openBody(URLConnection connection) throws IOException {
		if (connection instanceof HttpURLConnection) {
			int status = ((HttpURLConnection) connection).getResponseCode();
			if (status < 200 || status >= 300) throw new IOException("HTTP status " + status);
		}
		return connection.getInputStream();
	}

	static String readString(URLConnection connection) throws IOException {
		try (InputStream in = openBody(connection)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}
}
