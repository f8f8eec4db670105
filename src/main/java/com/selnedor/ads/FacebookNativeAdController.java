package com.selnedor.ads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.AsyncHttpBitmapRequest;
import com.selnedor.game.util.ImageBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Facebook Ad controller class. Provides simple single-ad functionality, such as
 * requesting an ad download, checking if a downloaded ad is available, and
 * getting a bundle with the downloaded ad info, including information about its
 * dependencies (such as the download status of all images associated with the
 * ad).
 */
public class FacebookNativeAdController implements AsyncHttpBitmapRequest.Listener {

    private static final String TAG = FacebookNativeAdController.class.getName();

    private final FacebookAdSDKSupport m_facebook_sdk_support;

    private NativeAd nativeAd = null;
    private NativeAdInfo m_native_ad_info = null;
    private boolean m_is_ad_ready = false;

    private final int AD_ICON_DOWNLOAD_RC = 1;
    private final int AD_IMAGE_DOWNLOAD_RC = 2;

    private final String m_placement;
    /**
     * Keyed by AD_ICON_DOWNLOAD_RC and AD_IMAGE_DOWNLOAD_RC, holding true on success and false on
     * failure. Readiness checks use containsKey, so a failed download also counts as finished.
     */
    private HashMap<Integer, Boolean> m_download_state_flag;
    private final boolean m_allow_vert_banners;

    public FacebookNativeAdController(
            final FacebookAdSDKSupport facebook_sdk_support,
            final String placement,
            boolean allow_vert_banners) {

        m_facebook_sdk_support = facebook_sdk_support;
        m_is_ad_ready = false;
        m_placement = placement;
        m_native_ad_info = null;
        m_download_state_flag = new HashMap<>(2);
        m_allow_vert_banners = allow_vert_banners;
    }

    /**
     * Called by AsyncHttpBitmapRequest.Listener interface.
     *
     * @param rc {@link NativeAdInfo} resource code associated with the
     * completed request.
     *
     * @param result The retrieved Bitmap.
     */
    @Override
    public void onRequestSucceeded(final int rc, final Bitmap result) {

        /*
         * Abort function if no active ad is available.
         */
        if ((result == null)
                || (m_native_ad_info == null)) {
            // Results that arrive after an error, a rejected ad or a new requestAd are dropped and
            // record no flag.
            return;
        }

        // Copying to ARGB_8888 fixes the layout at 4 bytes per pixel before the raw bytes are
        // taken. For example, a 100 x 50 bitmap with 400 row bytes gives a 20000-byte buffer.
        Bitmap bitmap = result.copy(Bitmap.Config.ARGB_8888, false);
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        // allocate returns a heap buffer, so array() below returns its backing bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(byteBuffer);

        if (rc == AD_ICON_DOWNLOAD_RC) {
            m_native_ad_info.icon = new ImageBuffer(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    1,
                    byteBuffer.array());
        } else if (rc == AD_IMAGE_DOWNLOAD_RC) {
            // Image results append, so each successful cover download adds one entry.
            if (m_native_ad_info.images == null) {
                m_native_ad_info.images = new ArrayList<>(1);
            }

            m_native_ad_info.images.add(
                    new ImageBuffer(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            1,
                            byteBuffer.array()));
        }

        // onAdLoaded fires from the result that completes the pair, here or in onRequestFailed.
        // The other entry may hold a failure.
        m_download_state_flag.put(rc, true);
        if (m_download_state_flag.containsKey(AD_ICON_DOWNLOAD_RC)
                && m_download_state_flag.containsKey(AD_IMAGE_DOWNLOAD_RC)) {
            m_facebook_sdk_support.onAdLoaded();
        }
    }

    /**
     * Called by AsyncHttpBitmapRequest.Listener interface.
     *
     * @param rc {@link NativeAdInfo} resource code for the failed request.
     */
    @Override
    public void onRequestFailed(int rc) {
        if (rc == AD_ICON_DOWNLOAD_RC) {
            if (m_native_ad_info != null) {
                m_native_ad_info.icon = null;
            }
        } else if (rc == AD_IMAGE_DOWNLOAD_RC) {
            if ((m_native_ad_info != null) && (m_native_ad_info.images != null)) {
                m_native_ad_info.images.clear();
            }
        }

        // The flag is recorded even when no ad info exists.
        m_download_state_flag.put(rc, false);
        if ((m_native_ad_info != null)
                && m_download_state_flag.containsKey(AD_ICON_DOWNLOAD_RC)
                && m_download_state_flag.containsKey(AD_IMAGE_DOWNLOAD_RC)) {
            m_facebook_sdk_support.onAdLoaded();
        }
    }

    /**
     * Initiates a new request to download an advertisement from Facebook.
     */
    public void requestAd() {
        // State is reset before the new NativeAd replaces the old one, so isAdReady reports false
        // until both downloads for the new ad are recorded.
        m_is_ad_ready = false;
        m_native_ad_info = null;
        m_download_state_flag.clear();

        /*
         * Download entire ad, including all required resources.
         *
         */
        nativeAd = new NativeAd(
                m_facebook_sdk_support.accessGameActivity(),
                m_placement);

        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                m_is_ad_ready = false;
                m_native_ad_info = null;

                if (m_facebook_sdk_support != null) {
                    m_facebook_sdk_support.onError(ad, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                m_is_ad_ready = true;

                if (m_facebook_sdk_support != null) {
                    NativeAd nad = (NativeAd) ad;
                    String ad_filter_result = checkIfAdIsAllowed(nad);

                    /* If the ad is not allowed by the game, drop it.
                     * This does not apply for debugging builds, where
                     * the ad is kept along with the reason it would
                     * have been rejected.
                     */
                    if (ad_filter_result.isEmpty()
                            || RuntimeConfiguration.IS_DEBUG) {
                        // fillInfo creates m_native_ad_info, so it must run before the reason is
                        // stored. In non-debug builds the stored reason is always empty, since
                        // only an empty filter result reaches this point.
                        fillInfo(nad);
                        m_native_ad_info.filtered_out_reason = ad_filter_result;
                    } else {
                        // A rejected ad starts no downloads, so isAdReady stays false for it.
                        m_is_ad_ready = false;
                        m_native_ad_info = null;
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (m_facebook_sdk_support != null) {
                    m_facebook_sdk_support.onAdClicked(ad);
                }
            }
        });

        /* 
         * Download media -> icon, and cover image.
         */
        EnumSet<NativeAd.MediaCacheFlag> cache_flags = EnumSet.of(
                NativeAd.MediaCacheFlag.ICON,
                NativeAd.MediaCacheFlag.IMAGE);

        // The SDK caches icon and cover here. The game's own bitmap copies are fetched separately
        // in fillInfo.
        nativeAd.loadAd(cache_flags);
    }

    /**
     * @return TRUE if an advertisement is available for the current placement,
     * FALSE otherwise.
     */
    public boolean isAdReady() {
        return (nativeAd != null)
                && nativeAd.isAdLoaded()
                && m_download_state_flag.containsKey(AD_ICON_DOWNLOAD_RC)
                && m_download_state_flag.containsKey(AD_IMAGE_DOWNLOAD_RC);
    }

    /**
     * Attempts to fill in the input object with advertisement info.
     *
     * @param ad Ad to extract information from.
     */
    private void fillInfo(final NativeAd ad) {
        if (ad == null) {
            Log.e(TAG,
                    "Error: "
                    + "ad argument is null!");
            return;
        }

        /*
         * Fetch pure-text information.
         */
        m_native_ad_info = new NativeAdInfo();
        m_native_ad_info.provider = "f";
        m_native_ad_info.body = ad.getAdBody();
        m_native_ad_info.call_to_action = ad.getAdCallToAction();
        m_native_ad_info.social_context = ad.getAdSocialContext();
        m_native_ad_info.title = ad.getAdTitle();
        m_native_ad_info.subtitle = ad.getAdSubtitle();

        /*
         * Download all resources for the current advertisement.
         */
        new AsyncHttpBitmapRequest(AD_ICON_DOWNLOAD_RC, this).execute(ad.getAdIcon().getUrl());
        // Both downloads run asynchronously and report back with their request code. The ad counts
        // as ready only when both have reported. An ad without a cover image reports it as failed.
        if (ad.getAdCoverImage() != null) {
            new AsyncHttpBitmapRequest(AD_IMAGE_DOWNLOAD_RC, this).execute(ad.getAdCoverImage().getUrl());
        } else {
            onRequestFailed(AD_IMAGE_DOWNLOAD_RC);
        }
    }

    /**
     * Returns the info of the current ad, constructing its ad view
     * first if that has not been done yet.
     *
     * @return The ad info, including the view bridge through which all
     * user interaction with the ad should be done.
     */
    public final NativeAdInfo getInfo() {
        // Requires m_native_ad_info to be non-null. The view is built once per ad info, and a new
        // requestAd drops the info along with its bridge.
        if (m_native_ad_info.ad_view_bridge == null) {
            /*
             * If this function is not called from the UI thread,
             * we need to make sure we can wait until the ad View is
             * constructed properly.
             */
            Runnable create_ad_view = new Runnable() {
                @Override
                public void run() {
                    if (nativeAd != null) {
                        // Detaches the ad from any view it was registered with before a new one is
                        // rendered.
                        nativeAd.unregisterView();
                    }

                    View adView = NativeAdView.render(
                            m_facebook_sdk_support.accessGameActivity(),
                            nativeAd,
                            NativeAdView.Type.HEIGHT_100);

                    m_native_ad_info.ad_view_bridge = new NativeAdViewBridge(
                            m_facebook_sdk_support.accessGameActivity(),
                            adView);

                    // The ad view is shrunk to 1 x 1 pixels after being attached. Display goes
                    // through the view bridge.
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(1,
                            1, Gravity.LEFT);

                    /*
                     * The current activity becomes the parent of the ad view
                     * for now.
                     */
                    m_facebook_sdk_support.accessGameActivity()
                            .addContentView(adView, adView.getLayoutParams());
                    adView.setLayoutParams(p);
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    ViewGroup vg = (ViewGroup) adView;
                    // Drops the rendered children and leaves only the AdChoices view. The whole
                    // view is then registered as the interaction target.
                    vg.removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
                    vg.addView(adChoicesView);
                    nativeAd.registerViewForInteraction(adView);

                    /*
                     * Signal the waiting thread that it can resume.
                     */
                    synchronized (this) {
                        // Here this is the runnable itself, the same object the caller waits on.
                        notify();
                    }
                }
            };

            // The lock is taken before posting, so the notify cannot run before the wait starts
            // and be missed.
            synchronized (create_ad_view) {
                /*
                 * Create the ad source interface view object
                 */
                m_facebook_sdk_support.accessGameActivity().runOnUiThread(create_ad_view);

                /*
                 * Make the current thread wait while the ad view is constructed.
                 */
                try {
                    // The wait is capped at 500 ms. On timeout or interrupt, the info may be
                    // returned still without ad_view_bridge.
                    create_ad_view.wait(500);
                } catch (InterruptedException ex) {
                }
            }
        }

        return m_native_ad_info;
    }

    /**
     * Decides whether the argument advertisement should be shown
     * to the user or not, based on its content.
     *
     * @param ad Ad to perform the check on.
     *
     * @return An empty String if the current ad should be allowed for display,
     * or a meaningful, non-empty description about the reason why an ad has
     * been rejected.
     */
    private String checkIfAdIsAllowed(final NativeAd ad) {
        // A null ad passes the check.
        if (ad == null) {
            return "";
        }

        /*
         * Gather all text fields of the ad for the native content check.
         */
        String ad_words = ad.getAdBody()
                + " " + ad.getAdCallToAction()
                + " " + ad.getAdSocialContext()
                + " " + ad.getAdTitle()
                + " " + ad.getAdSubtitle()
                + " " + ad.getAdSocialContext();

        NativeAd.Image cover_image = ad.getAdCoverImage();
        int cover_image_width = 0;
        int cover_image_height = 0;

        // The cover size is sent only when vertical banners are not allowed. Otherwise, and when
        // there is no cover image, native code receives 0 x 0.
        if (!m_allow_vert_banners
                && (cover_image != null)) {
            cover_image_width = cover_image.getWidth();
            cover_image_height = cover_image.getHeight();
        }

        return m_facebook_sdk_support.accessGameActivity().
                nativeCheckIfAdIsAllowed(
                        ad_words,
                        cover_image_width,
                        cover_image_height,
                        m_allow_vert_banners);
    }
}
