// Stand-in for the app's ad module (com.lanbenix.tormezo): starts the ad service, of which there is none here.
package com.lanbenix.tormezo;

import android.content.Context;

public class AdsInitializer {

    /** Told of each ad event: the ad unit and the time it happened. */
    public interface AdEventListener {
        void onAdEvent(String adId, long time);
    }

    private AdsInitializer() {
    }

    /**
     * Sets up the ad service with the app's flags. There is no ad service here: nothing is set up,
     * and no ad events ever reach the listener.
     */
    public static void initialize(Context context, boolean debug, boolean showAppOpenAd, boolean firstOpen,
                                  AdEventListener listener) {
    }
}
