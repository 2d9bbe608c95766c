// Stand-in for the app's ad module (com.lanbenix.tormezo): interstitial ads, of which none is ever shown here.
package com.lanbenix.tormezo;

import android.app.Activity;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    /** Timings from remote config ("time_show_ads", "time_show_dialog"); kept, as no ad is shown here. */
    private long timeShowAds;
    private long timeShowDialog;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Shows an interstitial, then runs onDone. There is no ad service here, so onDone runs at once. */
    public void showInterstitialAd(Activity activity, Runnable onDone) {
        onDone.run();
    }

    public void setTimeShowAds(long timeShowAds) {
        this.timeShowAds = timeShowAds;
    }

    public void setTimeShowDialog(long timeShowDialog) {
        this.timeShowDialog = timeShowDialog;
    }
}
