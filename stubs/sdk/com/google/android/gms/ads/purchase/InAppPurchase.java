// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.purchase;

/** A purchase an ad asked for. */
public class InAppPurchase {

    private final String m_product_id;
    /** The resolution the app recorded (null until recorded). */
    public Integer resolution = null;

    public InAppPurchase(String product_id) {
        m_product_id = product_id;
    }

    public String getProductId() {
        return m_product_id;
    }

    public void recordPlayBillingResolution(int billing_resolution) {
        resolution = billing_resolution;
    }
}
