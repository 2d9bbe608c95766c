// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: told how a banner request ended.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** errorCode is one of AdRequest's error codes. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
