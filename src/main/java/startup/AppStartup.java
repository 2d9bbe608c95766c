/*
 * Runs once per app start and stamps the current time only when no install time is stored yet.
 */
package startup;

import android.content.Context;

import app.prefs.AppPrefs;

/**
 * Work done once per app start, after the splash has loaded its data.
 */
public class AppStartup {

    /**
     * Records the first start as the install time; later starts keep it.
     */
    public static void init(Context context) {
        // currentTimeMillis gives wall-clock milliseconds; AppPrefsTest shows a second call keeps
        // the first value.
        AppPrefs.setFirstTimeIfUnset(context, System.currentTimeMillis());
    }
}
