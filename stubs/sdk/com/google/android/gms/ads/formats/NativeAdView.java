// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/** A view that shows a native ad; the subclasses register its asset views. */
public class NativeAdView extends FrameLayout {

    protected NativeAd m_native_ad = null;

    public NativeAdView(Context context) {
        super(context);
    }

    /** Destroys the ad and lets go of it. */
    public void destroy() {
        if (m_native_ad != null) m_native_ad.destroy();
        m_native_ad = null;
    }

    /** Stand-in only, for tests. */
    public NativeAd getNativeAd() {
        return m_native_ad;
    }
}
