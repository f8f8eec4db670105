package com.selnedor.ads;

import com.selnedor.game.util.ImageBuffer;

import java.util.List;

/**
 * One native ad as handed to the game: its texts, star rating, images and the bridge to its view.
 */
public class NativeAdInfo {
    public String provider;
    public String title;
    public String subtitle;
    public String body;
    public String call_to_action;
    public String social_context;
    public String price;
    public double stars;
    public ImageBuffer icon;
    public List<ImageBuffer> images;
    public NativeAdViewBridge ad_view_bridge;
    public String filtered_out_reason;
}
