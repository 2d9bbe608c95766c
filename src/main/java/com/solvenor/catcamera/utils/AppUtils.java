/*
 * Static helpers: an API-level check, and a launcher that opens an app's store listing, trying the
 * store app's market scheme first and the web page second.
 */
package com.solvenor.catcamera.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

public class AppUtils {
    /**check if device api34 or later
     * */
    public static boolean isApi34OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static void openStorePage(AppCompatActivity activity) {
        // The rate preference is set to -1 before the store is opened, whether or not the launch
        // succeeds.
        EditorPreferences.setRate(-1);
        Uri uri = Uri.parse("market://details?id=" + "com.cut.paste.background.changer");
        Intent goToMarketApp = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
        goToMarketApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            activity.startActivity(goToMarketApp);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + "com.cut.paste.background.changer")));
        }
    }
}
