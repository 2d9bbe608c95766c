/*
 * Static helpers that read and write two values in the default shared preferences through
 * PreferenceHelper: a first-use timestamp, stored as the install time, and an enabled flag, stored
 * as the premium-user flag. Each call fetches the preferences again from the given context, so the
 * class holds no state between calls.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferenceHelper;

public class AppPrefs {
    public static void setFirstTimeIfUnset(Context context, long firstTime) {
        SharedPreferences pref = PreferenceHelper.INSTANCE.getDefaultPrefs(context);
        // A stored value of 0 counts as unset, so only the first nonzero time sticks; for example,
        // stored 0 and a call with 1700 writes 1700, and a later call with 1800 keeps 1700.
        if (PreferenceHelper.INSTANCE.getInstallTime(pref) == 0) {
            PreferenceHelper.INSTANCE.setInstallTime(pref, firstTime);
        }
    }

    public static long getFirstTime(Context context) {
        SharedPreferences pref = PreferenceHelper.INSTANCE.getDefaultPrefs(context);
        return PreferenceHelper.INSTANCE.getInstallTime(pref);
    }

    public static boolean isEnabled(Context context) {
        SharedPreferences pref = PreferenceHelper.INSTANCE.getDefaultPrefs(context);
        return PreferenceHelper.INSTANCE.isPremiumUser(pref);
    }

    public static void setEnabled(Context context, boolean startV) {
        SharedPreferences pref = PreferenceHelper.INSTANCE.getDefaultPrefs(context);
        PreferenceHelper.INSTANCE.setPremiumUser(pref, startV);
    }
}
