/*
 * GLSurfaceView renderer that passes surface size changes to the game activity and hands each
 * frame to the IFramePainter.
 */
package com.selnedor.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.selnedor.game.shared.GameActivityBase;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private final Context m_context;
	private final IFramePainter m_painter;

	public GameRenderer(Context context, IFramePainter painter) {
		m_context = context;
		m_painter = painter;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Sizes go to the native side only when the renderer's context is the game activity.
		if (m_context instanceof GameActivityBase) {
			((GameActivityBase) m_context).nativeOnSizeChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The painter's boolean result is ignored here.
		m_painter.drawFrame();
	}
}
