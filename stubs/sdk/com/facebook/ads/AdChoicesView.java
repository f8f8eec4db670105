// Stand-in for Facebook Audience Network's AdChoicesView (the vendor SDK is not served in a usable form).
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandOnClick) {
        super(context);
        setText("AdChoices");
    }
}
