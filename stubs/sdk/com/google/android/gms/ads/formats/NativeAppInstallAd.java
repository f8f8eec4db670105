// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final CharSequence m_headline, m_body, m_call_to_action, m_price;
    private final Double m_star_rating;
    private final NativeAd.Image m_icon;
    private final List<NativeAd.Image> m_images;

    /**
     * This stub lets code build the ad directly, while in Google Mobile Ads the class is abstract
     * and instances come from AdLoader.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence call_to_action, CharSequence price,
                              Double star_rating, NativeAd.Image icon, List<NativeAd.Image> images) {
        m_headline = headline;
        m_body = body;
        m_call_to_action = call_to_action;
        m_price = price;
        m_star_rating = star_rating;
        m_icon = icon;
        m_images = images;
    }

    public CharSequence getHeadline() { return m_headline; }
    public CharSequence getBody() { return m_body; }
    public CharSequence getCallToAction() { return m_call_to_action; }
    public CharSequence getPrice() { return m_price; }
    public Double getStarRating() { return m_star_rating; }
    public NativeAd.Image getIcon() { return m_icon; }
    public List<NativeAd.Image> getImages() { return m_images; }
}
