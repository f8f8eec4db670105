package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Fetches and decodes an image (http or file URL) off the UI thread; the bitmap or the failure reaches the listener on the UI thread. */
public class AsyncHttpBitmapRequest extends AsyncHttpTask<Bitmap>
{
	public interface Listener {
		void onRequestSucceeded(int rc, Bitmap result);
		void onRequestFailed(int rc);
	}

	private final int m_rc;
	private final Listener m_listener;

	public AsyncHttpBitmapRequest(int rc, Listener listener) {
		m_rc = rc;
		m_listener = listener;
	}

	public void execute(String url) {
		start(url);
	}

	/** A body that does not decode gives null, so the request fails. */
	@Override
	protected Bitmap request(String... args) throws IOException {
		try (InputStream in = openBody(new URL(args[0]).openConnection())) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Override
	protected void succeeded(Bitmap result) {
		m_listener.onRequestSucceeded(m_rc, result);
	}

	@Override
	protected void failed() {
		m_listener.onRequestFailed(m_rc);
	}
}
