// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    /** Full screen width; height 32, 50 or 90 dp by the screen height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -1);
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int m_width_dp;
    private final int m_height_dp;

    private AdSize(int width_dp, int height_dp) {
        m_width_dp = width_dp;
        m_height_dp = height_dp;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return m_width_dp < 0 ? dm.widthPixels : Math.round(m_width_dp * dm.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height_dp = m_height_dp;
        if (height_dp < 0) {
            float screen_dp = dm.heightPixels / dm.density;
            height_dp = screen_dp <= 400 ? 32 : screen_dp <= 720 ? 50 : 90;
        }
        return Math.round(height_dp * dm.density);
    }
}
