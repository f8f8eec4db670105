// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The app id of the last initialize call (null before any). */
    public static String appId = null;

    public static void initialize(Context context, String app_id) {
        appId = app_id;
    }
}
