/*
 * Runs one daemon worker thread that takes queued (remote URL, local file) pairs in arrival order
 * and copies each URL's stream into its local file. The queue is also the lock and wait/notify
 * monitor for the pause flag. Enqueue and resume wake the worker, while pause only stops it from
 * taking the next item.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayDeque;

/** Downloads queued files one after another on its own worker thread; a pause holds the queue after the running download. */
public class TinyFileDownloadManager extends FileDownloadManagerBase
{
	private static final String TAG = "TinyFileDownloadManager";

	private final ArrayDeque<String[]> m_queue = new ArrayDeque<String[]>();
	private long m_last_id = 0;
	private boolean m_paused = false;

	public TinyFileDownloadManager(Activity activity) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					String[] download;
					synchronized (m_queue) {
						// This loops rather than waiting once, because a wakeup can arrive while
						// still paused or with nothing queued.
						while (m_paused || m_queue.isEmpty()) {
							try {
								m_queue.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
						download = m_queue.poll();
					}
					// The fetch runs outside the lock, so enqueue and pause calls are not held up
					// for the length of a download.
					fetch(download[0], download[1]);
				}
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public long enqueueDownload(String remote_fname, String local_fname, ExecThreadType thread_type) {
		synchronized (m_queue) {
			m_queue.add(new String[] { remote_fname, local_fname });
			m_queue.notifyAll();
			// Ids start at 1 and grow by one per call, and they are taken under the lock with the
			// add, so two callers never share an id.
			return ++m_last_id;
		}
	}

	@Override
	public void onPause() {
		synchronized (m_queue) {
			m_paused = true;
		}
	}

	@Override
	public void onResume() {
		synchronized (m_queue) {
			m_paused = false;
			m_queue.notifyAll();
		}
	}

	private static void fetch(String remote_fname, String local_fname) {
		File local = new File(local_fname);
		File parent = local.getParentFile();
		if (parent != null) parent.mkdirs();
		// Any IOException from the connection, the output file or the copy is only logged, and the
		// worker goes on to the next item.
		try (InputStream in = new URL(remote_fname).openStream(); OutputStream out = new FileOutputStream(local)) {
			AsyncHttpTask.copy(in, out);
		} catch (IOException e) {
			Log.e(TAG, "download of " + remote_fname + " failed: " + e);
		}
	}
}
