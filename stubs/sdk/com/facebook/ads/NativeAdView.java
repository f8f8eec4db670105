// Stand-in for Facebook Audience Network's NativeAdView (the vendor SDK is not served in a usable form).
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {
    public enum Type {
        HEIGHT_100(100);

        private final int m_height_dp;

        Type(int height_dp) {
            m_height_dp = height_dp;
        }
    }

    // A vertical layout of the ad's texts, as high as the type says.
    public static ViewGroup render(Context context, NativeAd ad, Type type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (type.m_height_dp * density)));
        String[] texts = {ad.getAdTitle(), ad.getAdSubtitle(), ad.getAdBody(),
                ad.getAdSocialContext(), ad.getAdCallToAction()};
        for (String text : texts) {
            TextView view = new TextView(context);
            view.setText(text);
            layout.addView(view);
        }
        return layout;
    }
}
