// Stand-in for Google Mobile Ads (not served on Maven Central): called members only.
package com.google.android.gms.ads.formats;

/** Options of a native ad request; the stand-in's test ads already match the game's choice. */
public class NativeAdOptions {

    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {
        public Builder setImageOrientation(int orientation) { return this; }
        public Builder setAdChoicesPlacement(int placement) { return this; }
        public Builder setRequestMultipleImages(boolean multiple) { return this; }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
