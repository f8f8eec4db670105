// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    // Asset views serve click tracking, which the stand-in does not do.
    public void setIconView(View view) { }
    public void setHeadlineView(View view) { }
    public void setCallToActionView(View view) { }

    public void setNativeAd(NativeAppInstallAd ad) {
        m_native_ad = ad;
    }
}
