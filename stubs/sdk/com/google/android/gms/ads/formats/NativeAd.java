// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private boolean m_destroyed = false;

    /** The images are plain bitmaps, freed by the garbage collector: the ad is only marked. */
    public void destroy() {
        m_destroyed = true;
    }

    /** Stand-in only, for tests. */
    public boolean isDestroyed() {
        return m_destroyed;
    }
}
