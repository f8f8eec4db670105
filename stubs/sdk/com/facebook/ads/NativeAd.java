// Stand-in for Facebook Audience Network's NativeAd (the vendor SDK is not served in a usable form).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ICON, IMAGE
    }

    public static class Image {
        private final String m_url;
        private final int m_width;
        private final int m_height;

        Image(String url, int width, int height) {
            m_url = url;
            m_width = width;
            m_height = height;
        }

        public String getUrl() {
            return m_url;
        }

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }
    }

    /** Stand-in only, for tests: the ads that load next have no cover image. */
    public static boolean s_without_cover = false;

    private static int s_ads_loaded = 0;

    private final Context m_context;
    private final String m_placement_id;
    private AdListener m_listener;
    private boolean m_loaded = false;
    private String m_title, m_subtitle, m_body, m_call_to_action, m_social_context;
    private Image m_icon, m_cover;
    private View m_registered_view;

    public NativeAd(Context context, String placementId) {
        m_context = context;
        m_placement_id = placementId;
    }

    @Override
    public String getPlacementId() {
        return m_placement_id;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    // The result reaches the listener on the main looper, like a network load. Icon and cover (unless
    // s_without_cover) are always written to the cache dir.
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        // Each load succeeds with made-up texts and images unless the placement id is null or
        // empty or a file write fails, while Audience Network fetches the ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_placement_id == null || m_placement_id.isEmpty()) {
                    m_listener.onError(NativeAd.this, new AdError(1001, "no placement id"));
                    return;
                }
                int number;
                synchronized (NativeAd.class) {
                    number = ++s_ads_loaded;
                }
                String name = "fbad_" + number;
                try {
                    m_icon = writeImage(name + "_icon.png", 16, 16, Color.BLUE);
                    m_cover = s_without_cover ? null : writeImage(name + "_cover.png", 64, 32, Color.rgb(255, 140, 0));
                } catch (IOException e) {
                    m_listener.onError(NativeAd.this, new AdError(1002, e.toString()));
                    return;
                }
                m_title = "Test ad " + number;
                m_subtitle = "for " + m_placement_id;
                m_body = "Test ad " + number + " of placement " + m_placement_id;
                m_call_to_action = "Install";
                m_social_context = number + " people use it";
                m_loaded = true;
                m_listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    private Image writeImage(String file_name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(m_context.getCacheDir(), file_name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The URL is a file URI in the app's cache dir, where Audience Network gives a remote
        // image URL.
        return new Image(Uri.fromFile(file).toString(), width, height);
    }

    public boolean isAdLoaded() {
        return m_loaded;
    }

    public String getAdTitle() {
        return m_title;
    }

    public String getAdSubtitle() {
        return m_subtitle;
    }

    public String getAdBody() {
        return m_body;
    }

    public String getAdCallToAction() {
        return m_call_to_action;
    }

    public String getAdSocialContext() {
        return m_social_context;
    }

    public Image getAdIcon() {
        return m_icon;
    }

    public Image getAdCoverImage() {
        return m_cover;
    }

    // A click on the registered view reports the ad as clicked.
    public void registerViewForInteraction(View view) {
        unregisterView();
        m_registered_view = view;
        // A click here only tells the listener, while the real SDK also records an impression and
        // opens the advertiser's page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_listener.onAdClicked(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (m_registered_view != null) {
            m_registered_view.setOnClickListener(null);
            m_registered_view = null;
        }
    }
}
