/*
 * Singleton created when the class loads. Its init only calls AppPreferences.init, which is what
 * lets AppPreferences' getters and setters take effect.
 */
package com.solvenor.pastephoto.utils;

import android.content.Context;

/**
 * Entry point the start screen calls before anything reads the paste screen's settings. The
 * paste screen's data comes from the bundled JSONs (ResourceDownloader.loadDefaultJsons); no remote
 * values are read.
 */
public class RemoteConfigHelper {
    private static final RemoteConfigHelper INSTANCE = new RemoteConfigHelper();

    public static RemoteConfigHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AppPreferences.init(context);
    }
}
