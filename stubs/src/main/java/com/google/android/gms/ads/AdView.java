// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: a banner view whose requests are never filled here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * There is no ad server here, so every request ends without an ad: the listener is told
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, after loadAd returns, as a real answer
 * would arrive.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Releases the view's ad and web content; no ad is ever loaded here, so there is none. */
    public void destroy() {
    }

    /**
     * This stub never checks the size or unit id. The library throws IllegalStateException if
     * either is unset when loadAd is called.
     */
    public void loadAd(AdRequest request) {
        AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
