// Stand-in for the app's ad module (com.lanbenix.tormezo): the native ad shown on exit.
package com.lanbenix.tormezo;

import android.content.Context;

public class MyExitNativeView {

    private MyExitNativeView() {
    }

    /** Requests the exit ad ahead of time. No request is ever filled here, so nothing is kept. */
    public static void preload(Context context) {
    }
}
