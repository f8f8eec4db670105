// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Whether an ad unit id has the form ca-app-pub-<digits>/<digits>. */
    static boolean isValidAdUnitId(String ad_unit_id) {
        return ad_unit_id != null && ad_unit_id.matches("ca-app-pub-\\d+/\\d+");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
