// Stand-in for the app's ad module (com.lanbenix.tormezo): AdManager under the name the album screens use.
package com.lanbenix.tormezo;

import android.app.Activity;

public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void showAd(Activity activity, Runnable onDone) {
        AdManager.getInstance().showInterstitialAd(activity, onDone);
    }
}
