// Stand-in for Facebook Audience Network's Ad (the vendor SDK is not served in a usable form).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
