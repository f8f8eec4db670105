// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Returns the assets passed to its public constructor; in the SDK, these ads come from the loader
 * instead.
 */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final CharSequence m_headline, m_body, m_call_to_action;
    private final NativeAd.Image m_logo;
    private final List<NativeAd.Image> m_images;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence call_to_action,
                           NativeAd.Image logo, List<NativeAd.Image> images) {
        m_headline = headline;
        m_body = body;
        m_call_to_action = call_to_action;
        m_logo = logo;
        m_images = images;
    }

    public CharSequence getHeadline() { return m_headline; }
    public CharSequence getBody() { return m_body; }
    public CharSequence getCallToAction() { return m_call_to_action; }
    public NativeAd.Image getLogo() { return m_logo; }
    public List<NativeAd.Image> getImages() { return m_images; }
}
