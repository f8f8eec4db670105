// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String m_ad_unit_id = null;
    private AdSize m_ad_size = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String ad_unit_id) {
        m_ad_unit_id = ad_unit_id;
    }

    public String getAdUnitId() {
        return m_ad_unit_id;
    }

    public void setAdSize(AdSize ad_size) {
        m_ad_size = ad_size;
    }

    /** The banner takes the room of its ad size. */
    public void loadAd(AdRequest request) {
        setMinimumWidth(m_ad_size.getWidthInPixels(getContext()));
        setMinimumHeight(m_ad_size.getHeightInPixels(getContext()));
    }

    // Nothing runs in the background, so there is nothing to pause, resume or free.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
