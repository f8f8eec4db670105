/*
 * Drives GLSurfaceView rendering from the display's vsync on its own looper thread. Each
 * Choreographer frame callback requests one render and posts the next callback. A pause makes
 * doFrame return without reposting, which breaks the chain. resumeRendering posts m_rearm to this
 * thread to start it again.
 */
package com.selnedor.game;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

// Paces the GL view by the display's vsync: one requestRender() per frame unless paused.
public class ChoreographerThread extends Thread implements Choreographer.FrameCallback
{
	private final GLSurfaceView m_gl_surface_view;
	private volatile boolean m_paused = false;
	/**
	 * Set in run(); a resume before that posts nothing, and run() then posts the first callback
	 * itself.
	 */
	private volatile Handler m_handler = null;

	/**
	 * Removing any pending callback first keeps a resume during a running chain from doubling the
	 * frame rate.
	 */
	private final Runnable m_rearm = new Runnable() {
		public void run() {
			// on this thread: at most one pending callback
			Choreographer.getInstance().removeFrameCallback(ChoreographerThread.this);
			Choreographer.getInstance().postFrameCallback(ChoreographerThread.this);
		}
	};

	public ChoreographerThread(GLSurfaceView gl_surface_view) {
		super("ChoreographerThread");
		m_gl_surface_view = gl_surface_view;
	}

	@Override
	public void run() {
		// Choreographer.getInstance needs a looper on the calling thread, so the looper is
		// prepared first.
		Looper.prepare();
		m_gl_surface_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		m_handler = new Handler(Looper.myLooper());
		Choreographer.getInstance().postFrameCallback(this);
		Looper.loop();
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		// Returns without reposting, so the chain of callbacks stops until resumeRendering.
		if (m_paused) return;
		m_gl_surface_view.requestRender();
		Choreographer.getInstance().postFrameCallback(this);
	}

	public void pauseRendering() {
		m_paused = true;
	}

	public void resumeRendering() {
		m_paused = false;
		Handler handler = m_handler;
		if (handler != null) handler.post(m_rearm);
	}
}
