/*
 * Copies JSON configuration files from the APK assets into EditorPreferences. loadAll checks
 * whether a background config is stored. If not, it reads five asset files as UTF-8 text through
 * readAssetText and saves each one under its own preference.
 */
package com.solvenor.catcamera.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConfigLoader {

    private static String readAssetText(Context context, String fileName) {
        InputStream is;
        String text = null;
        try {
            is = context.getAssets().open(fileName);
            // available() is taken as the whole file size, and a single read fills the buffer. On
            // any IOException the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * This function load some json config form assets file and save to preference
     */
    public static void loadAll(Context context) {
        // Only the background entry is checked, so once it is stored none of the five files is
        // reloaded. A null text from a failed read is still passed to its setter.
        if (!EditorPreferences.hasBackground()) {
            EditorPreferences.setBackground(ConfigLoader.readAssetText(context, "backgrounds.json"));
            EditorPreferences.setFilter(ConfigLoader.readAssetText(context, "filters.json"));
            EditorPreferences.setFrame(ConfigLoader.readAssetText(context, "frames.json"));
            EditorPreferences.setSticker(ConfigLoader.readAssetText(context, "newsticker.json"));
            EditorPreferences.setOverlay(ConfigLoader.readAssetText(context, "overlays.json"));
        }
    }

}
