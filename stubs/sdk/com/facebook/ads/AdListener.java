// Stand-in for Facebook Audience Network's AdListener (the vendor SDK is not served in a usable form).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
