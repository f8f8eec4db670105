/*
 * Connects AdMob interstitial, interstitial-video and native ads, plus purchases offered from
 * inside an interstitial, to the game's JNI layer. The constructor creates an interstitial for
 * each non-empty unit id and starts its first load. It creates one NativeAdController per native
 * placement, and only after that passes the unit ids to native code. The game then polls: each
 * availability check that finds no ad loaded and none loading starts a new load. Listeners report
 * closes and failures back through the native methods. For native ads, getData turns the held SDK
 * ad into a NativeAdInfo and attaches an AdMobNativeAdViewBridge view to the activity so the SDK
 * can track the ad.
 */
package com.selnedor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.purchase.InAppPurchase;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.ImageBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class AdMobSDKSupport {

    /**
     * The three type codes equal the indices of the matching ids in AD_UNIT_IDs (0 banner, 1
     * interstitial, 2 video), so a type can index that array directly.
     */
    public static final int BannerAd_Type = 0;
    public static final int InterstitialAd_Type = 1;
    public static final int InterstitialVideoAd_Type = 2;

    public static final int IAP_FAILURE = 0;
    public static final int IAP_SUCCESS = 1;
    public static final int IAP_CANCELED = 2;
    public static final int IAP_INVALID_PRODUCT = 3;

    public static final String RESOURCE_TYPE = "string";

    public static final String R_BANNER_AD_UNIT_ID = "admob_banner_ad_unit_id";
    public static final String R_INTERSTITIAL_AD_UNIT_ID = "admob_interstitial_ad_unit_id";
    public static final String R_INTERSTITIAL_VIDEO_AD_UNIT_ID = "admob_interstitial_video_ad_unit_id";

    /**
     * Placement keys for native_id_map. Of these, only the interstitial placement changes
     * behaviour in this class: NativeAdController enables vertical banners for it.
     */
    public static final String R_ADMOB_NATIVE_BANNER_AD_MENU = "ADMOB_NATIVE_BANNER_AD_MENU";
    public static final String R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY = "ADMOB_NATIVE_BANNER_AD_GAMEPLAY";
    public static final String R_ADMOB_NATIVE_INTERSTITIAL_AD = "ADMOB_NATIVE_INTERSTITIAL_AD";
    public static final String R_ADMOB_NATIVE_CUSTOM_AD = "ADMOB_NATIVE_CUSTOM_AD";


    private static final String TAG = "AdMobSDKSupport";

    private final GameActivityBase m_game_activity;
    /**
     * Unit ids in type-code order, passed as given (null or empty entries included) to
     * nativeSetAdMob at the end of construction.
     */
    private final String[] AD_UNIT_IDs;
    /**
     * These layout params are shared by every native ad view added to the activity: 40x40 with
     * no gravity.
     */
    static final FrameLayout.LayoutParams DEFAULT_FRAMELAYOUT_PARAMS = new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY);

    /**
     * Null when the matching unit id was null or empty. Each method that uses these fields checks
     * for null first or goes through an availability check that yields false for null.
     */
    InterstitialAd m_interstitial_ad = null;
    InterstitialAd m_interstitial_video_ad = null;

    /**
     * Holds the purchase offered by the interstitial. It is non-null from the SDK's purchase
     * request until recordPurchaseResult reports the outcome.
     */
    private InAppPurchase m_iap_purchase = null;

    /**
     * Keyed by placement name. It holds only placements whose name and ad unit id were both
     * non-empty when the object was built.
     */
    Hashtable<String, NativeAdController> m_native_ad_controllers = new Hashtable<String, NativeAdController>();

    /**
     * native_id_map must be non-null, because its key set is iterated. Each interstitial starts
     * loading here, and each native controller starts loading in its own constructor.
     * nativeSetAdMob is called last, so native code only hears about the ids once every ad object
     * exists.
     */
    public AdMobSDKSupport(GameActivityBase game_activity, String banner_ad_unit_id, String interstitial_ad_unit_id, String interstitial_video_ad_unit_id, Hashtable<String, String> native_id_map){
        m_game_activity = game_activity;

        AD_UNIT_IDs = new String [] {banner_ad_unit_id, interstitial_ad_unit_id, interstitial_video_ad_unit_id};

        if(interstitial_ad_unit_id != null && !interstitial_ad_unit_id.isEmpty()) {
            m_interstitial_ad = new InterstitialAd(m_game_activity);
            m_interstitial_ad.setAdUnitId(interstitial_ad_unit_id);
            m_interstitial_ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A closed ad cannot be shown again. The reload is started before the native
                    // side hears of completion, so a fresh ad is already on its way when the game
                    // resumes.
                    requestNewAd(m_interstitial_ad);
                    nativeAdMobDidCompleteInterstitialAd();
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The native side is told about the failure. The next load starts when the
                    // game next asks whether an ad is available.
                    nativeAdMobFailedInterstitialAd();
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

            });

            // If the SDK rejects the purchase listener with IllegalStateException, the error is
            // logged and construction continues. The interstitial still loads, but it cannot start
            // purchases.
            try {
                m_interstitial_ad.setInAppPurchaseListener(new InAppPurchaseListener() {
                    @Override
                    public void onInAppPurchaseRequested(InAppPurchase inAppPurchase) {
                        // The purchase is stored before the game's purchase flow starts, so
                        // isWaitingForPurchaseResult is already true while that flow runs.
                        m_iap_purchase = inAppPurchase;
                        m_game_activity.requestPurchase(inAppPurchase.getProductId());
                    }
                });
            }
            catch (java.lang.IllegalStateException e){
                Log.e(TAG, e.getMessage());
            }
            requestNewAd(m_interstitial_ad);
        }

        if(interstitial_video_ad_unit_id != null && !interstitial_video_ad_unit_id.isEmpty()) {
            m_interstitial_video_ad = new InterstitialAd(m_game_activity);
            m_interstitial_video_ad.setAdUnitId(interstitial_video_ad_unit_id);
            // Mirrors the interstitial listener for the video unit. After a failed load, nothing
            // reloads until isInterstitialVideoAdAvailable is next polled.
            m_interstitial_video_ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewAd(m_interstitial_video_ad);
                    nativeAdMobDidCompleteInterstitialVideo();
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    nativeAdMobFailedInterstitialVideo();
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

            });
            requestNewAd(m_interstitial_video_ad);
        }

        for(String placement : native_id_map.keySet())
        {
            // Entries with an empty placement or empty unit id are skipped silently. Asking about
            // such a placement later yields false or null rather than an error.
            if(placement == null || placement.isEmpty()) continue;

            String ad_unit_id = native_id_map.get(placement);
            if(ad_unit_id == null || ad_unit_id.isEmpty()) continue;

            m_native_ad_controllers.put(placement, new NativeAdController(placement, ad_unit_id));
        }

        nativeSetAdMob(AD_UNIT_IDs);
    }


    /**
     * Builds a fresh default AdRequest for every load. A null ad makes the call a no-op.
     */
    private void requestNewAd(InterstitialAd ad) {

        if(ad == null) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    /**
     * An unknown placement yields false. For a known one, the query itself may start a new load
     * (see NativeAdController.isAdAvailable).
     */
    public boolean isNativeAdAvailable(String ad_id){
        NativeAdController controller = m_native_ad_controllers.get(ad_id);
        if(controller != null) return controller.isAdAvailable();
        return false;
    }

    /**
     * Null for an unknown placement. Otherwise the controller may return the same info object
     * again when no new ad has arrived since the last call.
     */
    public NativeAdInfo getNativeAdInfo(String ad_id){
        NativeAdController controller = m_native_ad_controllers.get(ad_id);
        if(controller != null) return controller.getData();
        return null;
    }


    public boolean isWaitingForPurchaseResult(){
        return m_iap_purchase != null;
    }

    /**
     * The result is forwarded at most once per offered purchase. After that the pending purchase
     * is cleared, so a call with nothing pending does nothing.
     */
    public void recordPurchaseResult(int result){
        if(m_iap_purchase != null){
            m_iap_purchase.recordPlayBillingResolution(result);
            m_iap_purchase = null;
        }
    }

    /**
     * isLoaded is queried inside a BlockingUIThreadTask, so it runs on the UI thread. A missing
     * interstitial yields false. When no ad is loaded or loading, as after a failed load, a new
     * load starts.
     */
    public boolean isInterstitialAdAvailable(){
        return new BlockingUIThreadTask<Boolean>(m_game_activity, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if(m_interstitial_ad != null && !m_interstitial_ad.isLoaded() && !m_interstitial_ad.isLoading()) requestNewAd(m_interstitial_ad);
                return m_interstitial_ad != null ? m_interstitial_ad.isLoaded() : false;
            }
        }).execute();
    }

    /**
     * Works like isInterstitialAdAvailable, but for the video unit.
     */
    public boolean isInterstitialVideoAdAvailable(){
        return new BlockingUIThreadTask<Boolean>(m_game_activity, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if(m_interstitial_video_ad != null && !m_interstitial_video_ad.isLoaded() && !m_interstitial_video_ad.isLoading()) requestNewAd(m_interstitial_video_ad);
                return m_interstitial_video_ad != null ? m_interstitial_video_ad.isLoaded() : false;
            }
        }).execute();
    }

    /**
     * Returns at once; the check and show run later on the UI thread. If nothing is loaded then,
     * nothing is shown, though the check may start a load. The game learns the outcome only
     * through nativeAdMobDidCompleteInterstitialAd when the ad closes.
     */
    public void showInterstitialAd(){
        Log.d(TAG, "showInterstitialAd()");
        m_game_activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isInterstitialAdAvailable()){
                    m_interstitial_ad.show();
                }
            }
        });
    }

    /**
     * Same flow as showInterstitialAd, for the video unit. Completion is reported through
     * nativeAdMobDidCompleteInterstitialVideo.
     */
    public void showInterstitialVideoAd(){
        Log.d(TAG, "showInterstitialVideoAd()");
        m_game_activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isInterstitialVideoAdAvailable()){
                    m_interstitial_video_ad.show();
                }
            }
        });
    }

    /**
     * Declared native, so these are implemented in the game's JNI library. The interstitial
     * listeners call the four callbacks below on close or on load failure.
     */
    public native void nativeSetAdMob(String...adunitids);

    public native void nativeAdMobFailedInterstitialAd();
    public native void nativeAdMobDidCompleteInterstitialAd();

    public native void nativeAdMobFailedInterstitialVideo();
    public native void nativeAdMobDidCompleteInterstitialVideo();


    /**
     * Owns the loading and filtering of one native placement. At most one SDK ad is held at a
     * time: every load callback calls release() before storing a new ad.
     */
    class NativeAdController {

        /**
         * Compared against differences of System.currentTimeMillis(), so the gap is measured in
         * milliseconds.
         */
        public static final double NATIVE_AD_REQUEST_THRESHOLD = 15.;

        /**
         * Starting at 0 makes the first poll without an ad pass the threshold check, since the
         * current time is far larger.
         */
        double m_last_time_requested = 0.;
        /**
         * Set when a load callback stores an allowed ad, or any ad in debug builds. getData clears
         * it when it rebuilds m_native_info.
         */
        boolean m_new_data_triggered = false;
        /**
         * When true, the cover image is not measured and the filter receives 0x0 together with
         * this flag.
         */
        boolean m_allow_vert_banners = false;
        /**
         * An empty string means the ad passed the filter. A non-empty value is the reason returned
         * by the native filter. It only survives alongside a held ad in debug builds.
         */
        String  m_ad_filter_result = "";
        /**
         * Cached result of getData, returned unchanged until new data is triggered.
         */
        NativeAdInfo m_native_info = null;
        /**
         * Set once getData has attached a view showing the held ad. That view's destroy() then
         * destroys the ad, so release() only drops it.
         */
        boolean m_ad_in_view = false;

        AdLoader m_ad_loader = null;
        NativeContentAd m_content_ad = null;
        NativeAppInstallAd m_app_install_ad = null;


        /**
         * With an empty id, no loader is built. reload() is then a no-op and isAdAvailable always
         * returns false.
         */
        public NativeAdController(String placement, String ad_unit_id){
            if(ad_unit_id != null && !ad_unit_id.isEmpty()) {

                m_allow_vert_banners = R_ADMOB_NATIVE_INTERSTITIAL_AD.equals(placement);

                m_ad_loader = new AdLoader.Builder(m_game_activity, ad_unit_id)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            // Any previously held ad is released and the filter result cleared
                            // before the new ad is judged. As a result, at most one of the content
                            // ad and the app-install ad is held at a time.
                            release();
                            m_ad_filter_result = checkIfAdIsAllowed(appInstallAd);
                            // Debug builds keep rejected ads as well, so their rejection reason
                            // reaches the game through NativeAdInfo.filtered_out_reason.
                            if(m_ad_filter_result.isEmpty() || RuntimeConfiguration.IS_DEBUG) {
                                m_app_install_ad = appInstallAd;
                                m_new_data_triggered = true;
                            }
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override public void onContentAdLoaded(NativeContentAd contentAd) {
                            release();
                            m_ad_filter_result = checkIfAdIsAllowed(contentAd);
                            if(m_ad_filter_result.isEmpty() || RuntimeConfiguration.IS_DEBUG) {
                                m_content_ad = contentAd;
                                m_new_data_triggered = true;
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override public void onAdFailedToLoad(int errorCode) {
                            // A failed load drops any held ad, so isAdAvailable turns false and
                            // polling starts new loads again.
                            release();
                        }
                        @Override public void onAdClosed() {}
                        @Override public void onAdLeftApplication() {}
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setRequestMultipleImages(false)
                            .build())
                .build();

                // The first load starts at construction, before any poll.
                reload();
            }
        }

        /**
         * Having an ad refreshes the timestamp, so polling while an ad is held never reloads.
         * Without an ad, a reload starts only when more than the threshold has passed since the
         * last one. For example, with the last load at t=1000, a poll at 1010 (gap 10) does
         * nothing, and a poll at 1020 (gap 20) reloads and sets the time to 1020.
         */
        public boolean isAdAvailable(){
            boolean result = false;
            double curr_time = System.currentTimeMillis();

            if(m_content_ad != null || m_app_install_ad != null){
                result = true;
                m_last_time_requested = curr_time;
            }
            else{
                if(curr_time - m_last_time_requested > NATIVE_AD_REQUEST_THRESHOLD) {
                    m_last_time_requested = curr_time;
                    reload();
                }
            }
            return result;
        }

        private void reload(){
            if(m_ad_loader != null){
                AdRequest adRequest = new AdRequest.Builder().build();
                m_ad_loader.loadAd(adRequest);
            }
        }



        /**
         * The SDK ad objects are destroyed before being dropped, unless a view shows them, and the
         * filter reason is reset to "allowed".
         */
        private void release(){
            m_ad_filter_result = "";
            if(m_content_ad != null){
                if(!m_ad_in_view) m_content_ad.destroy();
                m_content_ad = null;
            }
            if(m_app_install_ad != null){
                if(!m_ad_in_view) m_app_install_ad.destroy();
                m_app_install_ad = null;
            }
            // Reset so the next stored ad starts unattached. That ad will be destroyed on release
            // unless getData attaches it to a view first.
            m_ad_in_view = false;
        }

        /**
         * Sends the headline, body and call to action, joined with spaces, to the game's native
         * filter. The cover size is the bitmap size of the first image, or 0x0 when vertical
         * banners are allowed or there are no images. The drawable is assumed to be a
         * BitmapDrawable. The result is "" when the ad is allowed or when the activity or ad is
         * null.
         */
        private String checkIfAdIsAllowed(NativeAppInstallAd ad){
            String result = "";
            if(ad != null && m_game_activity != null){
                String ad_words = ad.getHeadline() + " " + ad.getBody() + " " + ad.getCallToAction();

                int cover_image_width = 0;
                int cover_image_height = 0;
                List<NativeAd.Image> images = ad.getImages();
                if (!m_allow_vert_banners && images != null && !images.isEmpty()) {
                    NativeAd.Image cover_image = images.get(0);
                    if(cover_image != null){
                        Bitmap bitmap = ((BitmapDrawable)cover_image.getDrawable()).getBitmap();
                        cover_image_width = bitmap.getWidth();
                        cover_image_height = bitmap.getHeight();
                    }
                }

                result = m_game_activity.nativeCheckIfAdIsAllowed(ad_words, cover_image_width, cover_image_height, m_allow_vert_banners);
            }
            return result;
        }

        /**
         * Same filtering as the app-install overload, applied to a content ad.
         */
        private String checkIfAdIsAllowed(NativeContentAd ad){
            String result = "";
            if(ad != null && m_game_activity != null){
                String ad_words = ad.getHeadline() + " " + ad.getBody() + " " + ad.getCallToAction();

                int cover_image_width = 0;
                int cover_image_height = 0;
                List<NativeAd.Image> images = ad.getImages();
                if (!m_allow_vert_banners && images != null && !images.isEmpty()) {
                    NativeAd.Image cover_image = images.get(0);
                    if(cover_image != null){
                        Bitmap bitmap = ((BitmapDrawable)cover_image.getDrawable()).getBitmap();
                        cover_image_width = bitmap.getWidth();
                        cover_image_height = bitmap.getHeight();
                    }
                }

                result = m_game_activity.nativeCheckIfAdIsAllowed(ad_words, cover_image_width, cover_image_height, m_allow_vert_banners);
            }
            return result;
        }

        /**
         * Copies the bitmap into ARGB_8888 so every pixel takes 4 bytes, then into a byte array of
         * rowBytes times height. For example, a 100x50 image gives 400 row bytes and a 20000-byte
         * buffer. A null image gives null.
         */
        private ImageBuffer convertNativeAdImage(NativeAd.Image image){
            ImageBuffer buff = null;
            if(image != null) {
                Bitmap original_bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
                Bitmap bitmap = original_bitmap.copy(Bitmap.Config.ARGB_8888, false);
                int size = bitmap.getRowBytes() * bitmap.getHeight();
                ByteBuffer byteBuffer = ByteBuffer.allocate(size);
                bitmap.copyPixelsToBuffer(byteBuffer);
                buff = new ImageBuffer(bitmap.getWidth(), bitmap.getHeight(), 1,  byteBuffer.array());
            }
            return buff;
        }


        /**
         * Registers logo, image, headline and call-to-action child views with the SDK and binds
         * the ad to them. No text or picture is put into these views here: the ad's content
         * reaches the game through NativeAdInfo instead.
         */
        private NativeContentAdView buildNativeAdView(Context context, NativeContentAd ad){

            NativeContentAdView ad_view = new NativeContentAdView(context);
            ad_view.setLayoutParams(new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY));

            Button action_button = new Button(ad_view.getContext());
            ImageView logo_view = new ImageView(ad_view.getContext());
            ImageView image_view = new ImageView(ad_view.getContext());
            TextView headline_view = new TextView(ad_view.getContext());

            logo_view.setBackgroundColor(Color.TRANSPARENT);
            image_view.setBackgroundColor(Color.TRANSPARENT);
            headline_view.setBackgroundColor(Color.TRANSPARENT);
            action_button.setBackgroundColor(Color.TRANSPARENT);

            ad_view.addView(logo_view);
            ad_view.addView(image_view);
            ad_view.addView(headline_view);
            ad_view.addView(action_button);

            ad_view.setLogoView(logo_view);
            ad_view.setImageView(image_view);
            ad_view.setHeadlineView(headline_view);
            ad_view.setCallToActionView(action_button);

            ad_view.setVisibility(View.VISIBLE);
            logo_view.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.VISIBLE);
            headline_view.setVisibility(View.VISIBLE);
            action_button.setVisibility(View.VISIBLE);
            ad_view.setNativeAd(ad);
            return ad_view;
        }


        /**
         * App-install counterpart of the content-ad view. It registers icon, headline and
         * call-to-action views before binding the ad.
         */
        private NativeAppInstallAdView buildNativeAdView(Context context, NativeAppInstallAd ad){

            NativeAppInstallAdView ad_view = new NativeAppInstallAdView(context);
            ad_view.setLayoutParams(new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY));

            Button action_button = new Button(ad_view.getContext());
            ImageView icon_view = new ImageView(ad_view.getContext());
            TextView headline_view = new TextView(ad_view.getContext());

            icon_view.setBackgroundColor(Color.TRANSPARENT);
            action_button.setBackgroundColor(Color.TRANSPARENT);
            headline_view.setBackgroundColor(Color.TRANSPARENT);

            ad_view.addView(icon_view);
            ad_view.addView(action_button);
            ad_view.addView(headline_view);

            ad_view.setIconView(icon_view);
            ad_view.setHeadlineView(headline_view);
            ad_view.setCallToActionView(action_button);

            ad_view.setVisibility(View.VISIBLE);
            icon_view.setVisibility(View.VISIBLE);
            action_button.setVisibility(View.VISIBLE);
            headline_view.setVisibility(View.VISIBLE);

            ad_view.setNativeAd(ad);
            return ad_view;
        }

        /**
         * Rebuilds the info only when a new ad has arrived. Otherwise it returns the previous
         * object, which may be null. The reload at the end runs on every call, and when that load
         * completes, release() drops the current ad. Because getData marks the ad as in view,
         * release() leaves destroying it to the view.
         */
        NativeAdInfo getData(){
            if(m_new_data_triggered) {
                m_native_info = null;
                m_new_data_triggered = false;
                List<NativeAd.Image> images = null;
                if (m_app_install_ad != null) {
                    m_native_info = new NativeAdInfo();
                    m_native_info.provider = "g";
                    // Without debug builds, a held ad always passed the filter, so this is
                    // non-empty only when a rejected ad was kept in debug mode.
                    m_native_info.filtered_out_reason = m_ad_filter_result;
                    if (m_app_install_ad.getBody() != null) {
                        m_native_info.body = m_app_install_ad.getBody().toString();
                    }
                    if (m_app_install_ad.getHeadline() != null) {
                        m_native_info.title = m_app_install_ad.getHeadline().toString();
                    }
                    if (m_app_install_ad.getCallToAction() != null) {
                        m_native_info.call_to_action = m_app_install_ad.getCallToAction().toString();
                    }
                    if (m_app_install_ad.getPrice() != null) {
                        m_native_info.price = m_app_install_ad.getPrice().toString();
                    }
                    Double stars = m_app_install_ad.getStarRating();
                    if (stars != null) {
                        m_native_info.stars = stars;
                    }

                    m_native_info.icon = convertNativeAdImage(m_app_install_ad.getIcon());

                    images = m_app_install_ad.getImages();
                    m_native_info.ad_view_bridge = new AdMobNativeAdViewBridge(m_game_activity, buildNativeAdView(m_game_activity, m_app_install_ad));
                }
                else if (m_content_ad != null) {
                    m_native_info = new NativeAdInfo();
                    m_native_info.provider = "g";
                    m_native_info.filtered_out_reason = m_ad_filter_result;
                    if (m_content_ad.getBody() != null) {
                        m_native_info.body = m_content_ad.getBody().toString();
                    }
                    if (m_content_ad.getHeadline() != null) {
                        m_native_info.title = m_content_ad.getHeadline().toString();
                    }
                    if (m_content_ad.getCallToAction() != null) {
                        m_native_info.call_to_action = m_content_ad.getCallToAction().toString();
                    }

                    // Content ads have no icon, so their logo fills the icon slot.
                    m_native_info.icon = convertNativeAdImage(m_content_ad.getLogo());
                    images = m_content_ad.getImages();
                    m_native_info.ad_view_bridge = new AdMobNativeAdViewBridge(m_game_activity, buildNativeAdView(m_game_activity, m_content_ad));
                }

                // Null images, and conversions without data, are left out. The list may therefore
                // be shorter than the SDK's image list, or empty.
                if (m_native_info != null && images != null) {
                    m_native_info.images = new ArrayList<ImageBuffer>();
                    ImageBuffer image_buff;
                    for (NativeAd.Image image : images){
                        if(image != null) {
                            image_buff = convertNativeAdImage(image);
                            if (image_buff != null && image_buff.data != null) {
                                m_native_info.images.add(image_buff);
                            }
                        }
                    }
                }

                // Once the view is attached, the ad's lifetime belongs to the view. m_ad_in_view
                // stops release() from destroying the ad a second time.
                if(m_native_info != null && m_native_info.ad_view_bridge != null){
                    AdMobNativeAdViewBridge view_bridge = (AdMobNativeAdViewBridge) m_native_info.ad_view_bridge;
                    view_bridge.registerView();
                    m_ad_in_view = true;
                }

            }
            reload();
            return m_native_info;
        }
    }


    /**
     * Attaches a built ad view to the activity and, before the bridge is destroyed, destroys that
     * SDK view, which also destroys the ad it shows.
     */
    class AdMobNativeAdViewBridge extends NativeAdViewBridge
    {

        public AdMobNativeAdViewBridge(GameActivityBase game_activity, View ad_view){
            super(game_activity, ad_view);
        }

        public void registerView(){

            m_game_activity.runOnUiThread(new Runnable() {
                public void run() {

                    if (m_ad_view != null) {
                        // Adding a view must happen on the UI thread, and getData may run on
                        // another thread. Every ad view uses the same shared 40x40 layout params.
                        m_game_activity.addContentView(m_ad_view, DEFAULT_FRAMELAYOUT_PARAMS);
                    }
                }
            });

        }


        @Override
        public void beforeDestroy(){
            if(m_ad_view != null){
                if(m_ad_view instanceof NativeAdView){
                    ((NativeAdView) m_ad_view).destroy();
                }
            }
        }
    }

}
