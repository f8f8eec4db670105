// Stand-in for the device's display surface, which Robolectric does not have: its SurfaceView holder reports
// no surface frame, so here the GL surface's frame is the size the game fixes for it, as on a device; a render
// request is counted and takes a 60 Hz display's frame time (there is no surface to render on).
package standin.engine;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowDisplaySurface extends ShadowGLSurfaceView {
	public final AtomicInteger renderRequests = new AtomicInteger();

	private final SizedHolder m_holder = new SizedHolder();

	@Implementation
	protected void requestRender() {
		renderRequests.incrementAndGet();
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return m_holder;
	}

	static class SizedHolder extends FakeSurfaceHolder {
		private final Rect m_frame = new Rect();

		@Override
		public void setFixedSize(int width, int height) {
			m_frame.set(0, 0, width, height);
		}

		@Override
		public Rect getSurfaceFrame() {
			return m_frame;
		}
	}
}
