package com.selnedor.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

public class FacebookAdSDKSupport {

    /*
     * Resource keys: used with the fields contained in the
     * strings.xml file of the mobile app.
     */
    public static final String RESOURCE_TYPE = "string";
    /**
     * Each key names a string resource, and the same strings key ZONE_IDs, so callers pass one of
     * these constants as the ad type.
     */
    public static final String R_APP_ID = "app_facebook_id";
    public static final String R_INTERSTITIAL_ZONE_ID = "FACEBOOK_NATIVE_INTERSTITIAL_AD";
    public static final String R_GAMEPLAY_BANNER_ZONE_ID = "FACEBOOK_NATIVE_BANNER_AD_GAMEPLAY";
    public static final String R_MENU_BANNER_ZONE_ID = "FACEBOOK_NATIVE_BANNER_AD_MENU";
    public static final String R_CUSTOM_AD_ZONE_ID = "FACEBOOK_NATIVE_CUSTOM_AD";

    private static final String TAG = FacebookAdSDKSupport.class.getName();

    private final GameActivityBase m_game_activity;
    private final String APP_ID;
    /**
     * Keyed by the R_*_ZONE_ID constants, not by Facebook placement ids. The map is filled only in
     * the constructor.
     */
    private final HashMap<String, FacebookNativeAdController> ZONE_IDs;

    public FacebookAdSDKSupport(GameActivityBase game_activity, final String app_id,
            final String interstitial_zone_id, final String gameplay_banner_zone_id,
            final String menu_banner_zone_id,
            final String custom_ad_zone_id) {

        m_game_activity = game_activity;

        /*
         * Store Facebook-specific info and create one controller per ad zone.
         */
        APP_ID = app_id;
        ZONE_IDs = new HashMap<>();
        // Only the interstitial controller allows vertical cover images. The other zones send the
        // cover size to the game for its check.
        ZONE_IDs.put(R_INTERSTITIAL_ZONE_ID, new FacebookNativeAdController(
                this, interstitial_zone_id, true));
        ZONE_IDs.put(R_GAMEPLAY_BANNER_ZONE_ID, new
                FacebookNativeAdController(this, gameplay_banner_zone_id, false));
        ZONE_IDs.put(R_MENU_BANNER_ZONE_ID, new FacebookNativeAdController(
                this, menu_banner_zone_id, false));
        ZONE_IDs.put(R_CUSTOM_AD_ZONE_ID, new FacebookNativeAdController(
                this, custom_ad_zone_id, false));
        
        // These test devices are registered before any controller starts loading below.
        AdSettings.addTestDevice("b94485fdccfd811e7d33a52d4c50ed51");
        AdSettings.addTestDevice("e4ce12987cd49e2047fde02922d0d60e");

        /*
         * Start downloading advertisements
         */
        for (FacebookNativeAdController ad_ctrl : ZONE_IDs.values()) {
            ad_ctrl.requestAd();
        }
    }

    /**
     * @return the m_game_activity
     */
    public GameActivityBase accessGameActivity() {
        return m_game_activity;
    }

    /**
     * Initiates the request to download a new native ad.
     *
     * @param type The ad region that will be used to show the advertisement
     * to the user.
     */
    public void requestNativeAd(final String type) {
        // An unknown type is logged and ignored, and no request is made.
        if (!ZONE_IDs.containsKey(type)) {
            Log.e(TAG,
                    "Error: invalid ad type: ["
                    + type
                    + "] specified.");
            return;
        }

        // The controller's request runs on the UI thread whichever thread calls this.
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZONE_IDs.get(type).requestAd();
            }
        });
    }

    /**
     * @param type The ad region that will be used to show the advertisement
     * to the user.
     *
     * @return TRUE if an ad was downloaded and is available to be displayed
     * to the user; FALSE otherwise.
     */
    public boolean isNativeAdAvailable(final String type) {
        if (!ZONE_IDs.containsKey(type)) {
            Log.e(TAG,
                    "Error: invalid ad type: ["
                    + type
                    + "] specified.");
            return false;
        }

        return ZONE_IDs.get(type).isAdReady();
    }

    /**
     * @param type The ad region that will be used to show the advertisement
     * to the user.
     *
     * @return The information bundle required to display the ad passed in
     * as the parameter. Will be NULL if the specified type is invalid.
     */
    public NativeAdInfo getNativeAdInfo(final String type) {
        // Returns null for unknown types. A known type goes to getInfo, which may block for up to
        // 500 ms while the ad view is built.
        if (!ZONE_IDs.containsKey(type)) {
            Log.e(TAG,
                    "Error: invalid ad type: ["
                    + type
                    + "] specified.");
            return null;
        }

        return ZONE_IDs.get(type).getInfo();
    }

    /**
     * Child controllers call this method whenever they receive
     * ad fetching-related errors.
     *
     * @param ad Ad associated with the error.
     *
     * @param adError Information about the error.
     */
    public void onError(final Ad ad, AdError adError) {
        // Logged on the calling thread. Native code is told later, on the GL surface thread, using
        // the failing ad's placement id.
        Log.e(TAG, ad.getPlacementId()
                + " request error: ("
                + adError.getErrorCode()
                + "): "
                + adError.getErrorMessage());

        //Propagate error to native code
        m_game_activity.runOnGlSurface(new Runnable() {
            @Override
            public void run() {
                jniOnAdError(ad.getPlacementId());
            }
        });
    }

    /**
     * Unlike the error and click events, this one passes no placement id. Controllers call it once
     * both image downloads of an ad have settled.
     */
    public void onAdLoaded() {
        //Propagate event to native code
        m_game_activity.runOnGlSurface(new Runnable() {
            @Override
            public void run() {
                jniOnAdLoaded("");
            }
        });
    }

    /**
     * Forwarded on the GL surface thread with the clicked ad's placement id.
     */
    public void onAdClicked(final Ad ad) {
        //Propagate event to native code
        m_game_activity.runOnGlSurface(new Runnable() {
            @Override
            public void run() {
                jniOnAdClicked(ad.getPlacementId());
            }
        });
    }

    /**
     * Sends an error notification back to native code.
     *
     * @param placement_id The unique ID that identifies the ad source
     * (ie. the Facebook Ad Zone)
     */
    public native void jniOnAdError(final String placement_id);

    /**
     * Sends a signal to native code notifying that an ad has been
     * downloaded successfully.
     *
     * @param placement_id The unique ID that identifies the ad source
     * (ie. the Facebook Ad Zone)
     */
    public native void jniOnAdLoaded(final String placement_id);

    /**
     * Sends a signal to native code notifying that a
     * downloaded ad has been clicked.
     *
     * @param placement_id The unique ID that identifies the ad source
     * (ie. the Facebook Ad Zone)
     */
    public native void jniOnAdClicked(final String placement_id);
}
