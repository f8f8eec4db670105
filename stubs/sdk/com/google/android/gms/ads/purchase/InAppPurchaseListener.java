// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.purchase;

public interface InAppPurchaseListener {
    void onInAppPurchaseRequested(InAppPurchase purchase);
}
