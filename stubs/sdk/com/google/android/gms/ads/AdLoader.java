// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

/** Loads test native ads built from the unit id: app-install and content ads in turn. */
public class AdLoader {

    private final Handler m_main_handler = new Handler(Looper.getMainLooper());
    private final Builder m_builder;
    private int m_loads = 0;

    private AdLoader(Builder builder) {
        m_builder = builder;
    }

    /** The ad (or the failure) reaches the listeners on the main looper. */
    public void loadAd(AdRequest request) {
        final int number = ++m_loads;
        m_main_handler.post(new Runnable() {
            public void run() {
                deliver(number);
            }
        });
    }

    private void deliver(int number) {
        Builder b = m_builder;
        if (!AdRequest.isValidAdUnitId(b.m_ad_unit_id)) {
            if (b.m_ad_listener != null) b.m_ad_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        String body = "Test ad " + number + " of " + b.m_ad_unit_id;
        int color = 0xFF000000 | (b.m_ad_unit_id.hashCode() & 0xFFFFFF);
        NativeAd.Image small = image(16, 16, color);
        List<NativeAd.Image> images = Collections.singletonList(image(64, 32, color));
        // Odd load numbers give an app-install ad and even ones a content ad when both listeners
        // are set, so load 1 is app-install and load 2 is content; with only one listener set,
        // that listener's type is chosen. Google Mobile Ads picks the type by what its server
        // returns.
        boolean app_install = b.m_content_listener == null || (b.m_app_install_listener != null && number % 2 == 1);
        if (app_install) {
            b.m_app_install_listener.onAppInstallAdLoaded(new NativeAppInstallAd(
                    "Test app " + number, body, "Install", "Free", 4.5, small, images));
        } else {
            b.m_content_listener.onContentAdLoaded(new NativeContentAd(
                    "Test content " + number, body, "Open", small, images));
        }
    }

    private NativeAd.Image image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        final Drawable drawable = new BitmapDrawable(m_builder.m_context.getResources(), bitmap);
        return new NativeAd.Image() {
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    public static class Builder {
        private final Context m_context;
        private final String m_ad_unit_id;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener m_app_install_listener = null;
        private NativeContentAd.OnContentAdLoadedListener m_content_listener = null;
        private AdListener m_ad_listener = null;

        public Builder(Context context, String ad_unit_id) {
            m_context = context;
            m_ad_unit_id = ad_unit_id;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            m_app_install_listener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            m_content_listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            m_ad_listener = listener;
            return this;
        }

        /** The test ads always have one landscape cover image, as the game's options ask. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
