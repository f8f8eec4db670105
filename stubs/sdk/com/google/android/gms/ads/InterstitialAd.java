// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.purchase.InAppPurchase;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;

public class InterstitialAd {

    private final Handler m_main_handler = new Handler(Looper.getMainLooper());
    private final Context m_context;
    private String m_ad_unit_id = null;
    private AdListener m_listener = null;
    private InAppPurchaseListener m_purchase_listener = null;
    private boolean m_loaded = false;
    private boolean m_loading = false;

    public InterstitialAd(Context context) {
        m_context = context;
    }

    public void setAdUnitId(String ad_unit_id) {
        m_ad_unit_id = ad_unit_id;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void setInAppPurchaseListener(InAppPurchaseListener listener) {
        m_purchase_listener = listener;
    }

    /** The result reaches the listener on the main looper; a valid request fails without a connected network. */
    public void loadAd(AdRequest request) {
        final boolean valid = AdRequest.isValidAdUnitId(m_ad_unit_id);
        NetworkInfo network = valid ? ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() : null;
        final boolean online = network != null && network.isConnected();
        m_loading = true;
        m_main_handler.post(new Runnable() {
            public void run() {
                m_loading = false;
                m_loaded = valid && online;
                if (m_listener == null) return;
                if (m_loaded) m_listener.onAdLoaded();
                else m_listener.onAdFailedToLoad(valid ? AdRequest.ERROR_CODE_NETWORK_ERROR : AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public boolean isLoading() {
        return m_loading;
    }

    /** Opens the loaded ad, which closes at once. */
    public void show() {
        if (!m_loaded) return;
        if (m_listener != null) m_listener.onAdOpened();
        m_loaded = false;
        if (m_listener != null) m_listener.onAdClosed();
    }

    /** Stand-in only, for tests: the ad asks for a purchase of the product. */
    public InAppPurchase requestPurchaseFromAd(String product_id) {
        InAppPurchase purchase = new InAppPurchase(product_id);
        m_purchase_listener.onInAppPurchaseRequested(purchase);
        return purchase;
    }
}
