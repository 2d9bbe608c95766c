/*
 * Holds constant identifier strings for ad placements, read elsewhere by field name.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

public class AdUnitIds {
    public static final String admobAdUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String facebookPlacementIdOne = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static final String facebookPlacementIdTwo = "YOUR_FACEBOOK_PLACEMENT_ID_2";
}
