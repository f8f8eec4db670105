// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** The images are plain bitmaps, freed by the garbage collector: nothing to release. */
    public void destroy() {
    }
}
