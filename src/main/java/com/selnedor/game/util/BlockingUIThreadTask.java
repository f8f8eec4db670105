package com.selnedor.game.util;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Runs a Callable on the UI thread and waits for its value; the fallback on timeout or exception. */
public class BlockingUIThreadTask<T>
{
	private final Activity m_activity;
	private final T m_fallback;
	private final Callable<T> m_task;
	private final long m_timeout_ms; // <= 0: no limit

	public BlockingUIThreadTask(Activity activity, T fallback, Callable<T> task) {
		this(activity, fallback, task, 0);
	}

	public BlockingUIThreadTask(Activity activity, T fallback, Callable<T> task, long timeoutMs) {
		m_activity = activity;
		m_fallback = fallback;
		m_task = task;
		m_timeout_ms = timeoutMs;
	}

	public T execute() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			try {
				return m_task.call();
			} catch (Exception e) {
				return m_fallback;
			}
		}

		FutureTask<T> future = new FutureTask<T>(m_task);
		m_activity.runOnUiThread(future);
		try {
			return (m_timeout_ms > 0) ? future.get(m_timeout_ms, TimeUnit.MILLISECONDS) : future.get();
		} catch (Exception e) {
			// A task still queued when the wait ends does not run later.
			future.cancel(false);
			return m_fallback;
		}
	}
}
