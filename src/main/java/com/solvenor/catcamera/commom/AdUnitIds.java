/*
 * Holds ad unit identifiers as string constants: two Facebook banner placements, plus an AdMob
 * interstitial and an AdMob banner.
 */
package com.solvenor.catcamera.commom;

public class AdUnitIds {
    //facebook
    public static final String FACEBOOK_BANNER_ID_PRIMARY       = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static final String FACEBOOK_BANNER_ID_SECONDARY     = "YOUR_FACEBOOK_PLACEMENT_ID_2";

    //admob
    public static final String ADMOB_INTERSTITIAL_ID            = "YOUR_ADMOB_AD_UNIT_ID_1";

    public static final String ADMOB_BANNER_ID      = "YOUR_ADMOB_AD_UNIT_ID_2";
}
