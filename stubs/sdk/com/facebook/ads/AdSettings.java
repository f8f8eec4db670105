// Stand-in for Facebook Audience Network's AdSettings (the vendor SDK is not served in a usable form).
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    // Every ad of the stand-in is a test ad, so a test device is only logged.
    public static void addTestDevice(String deviceIdHash) {
        Log.d("AdSettings", "test device " + deviceIdHash);
    }
}
