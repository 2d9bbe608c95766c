// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: the size of a banner in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** As wide as the screen, as high as the ad is. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner of the given width anchored to the screen edge, at the standard banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
