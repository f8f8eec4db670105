/*
 * Lets the game place and remove one provider ad view from any thread. place() and destroy()
 * capture their arguments and post the view work to the activity's UI thread. destroy() first runs
 * the beforeDestroy() hook on the caller's thread, then queues the removal. Once destroy() has run
 * on the UI thread, the view reference is null and later place() calls change nothing.
 */
package com.selnedor.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnedor.game.shared.GameActivityBase;

/**
 * The game places and destroys a provider's ad view through this bridge; every view change runs on
 * the UI thread.
 */
public class NativeAdViewBridge {

    protected final GameActivityBase m_game_activity;
    /**
     * Not final: destroy() sets it to null, and the null checks in both posted tasks rely on that.
     */
    protected View m_ad_view;

    public NativeAdViewBridge(GameActivityBase game_activity, View ad_view) {
        m_game_activity = game_activity;
        m_ad_view = ad_view;
    }

    public void place(final int x, final int y, final int width, final int height) {
        m_game_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_ad_view != null) {
                    // Top-left gravity makes the margins act as the x and y offsets from the
                    // parent's top-left corner, with the size given in pixels.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
                    params.leftMargin = x;
                    params.topMargin = y;
                    m_ad_view.setLayoutParams(params);
                }
            }
        });
    }

    public void destroy() {
        // The hook runs at once on the calling thread, before the removal is even queued.
        beforeDestroy();
        m_game_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_ad_view != null) {
                    // A view that was never attached has no ViewGroup parent; it is only dropped,
                    // not removed.
                    if (m_ad_view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) m_ad_view.getParent()).removeView(m_ad_view);
                    }
                    m_ad_view = null;
                }
            }
        });
    }

    /** Hook for a provider's own clean-up, run first in destroy(). */
    public void beforeDestroy() {
    }
}
