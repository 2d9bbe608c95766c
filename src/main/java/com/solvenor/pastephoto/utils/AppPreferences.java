/*
 * Static wrapper over one private SharedPreferences file shared by the whole process. init stores
 * the preferences of the application context, so every later call reaches the same file. Each
 * getter and setter first checks the preferences field for null. Booleans default to false, and
 * the JSON strings default to "{}" or "[]", so parsing them yields empty data instead of failing.
 * The has methods tell whether a key was ever written, which lets
 * ResourceDownloader.loadDefaultJsons store each bundled JSON only once.
 */
package com.solvenor.pastephoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The paste screen's settings and JSON data, and the start flags. Until init is called the getters
 * give their defaults and the setters do nothing; the JSON getters default to valid empty JSON.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "pastephoto";
    private static final String KEY_LANGUAGE_SELECTED = "language_selected";
    private static final String KEY_ONBOARDING_WATCHED = "onboarding_watched";
    private static final String KEY_COUNTRY_BACKGROUND_JSON = "country_background_json";
    private static final String KEY_REMOVE_BACKGROUND_JSON = "remove_background_json";
    private static final String KEY_STICKER_JSON = "paste_sticker_json";

    /**
     * Static and null until init runs; one instance serves the whole process.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Uses the application context, so the static field holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defaultValue) {
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    private static void putString(String key, String value) {
        if (preferences != null) {
            // apply writes to disk in the background, while later reads in this process see the
            // new value at once.
            preferences.edit().putString(key, value).apply();
        }
    }

    private static boolean getBoolean(String key) {
        // Example: false before init, and false after init while the key was never written.
        return preferences != null && preferences.getBoolean(key, false);
    }

    private static void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    private static boolean has(String key) {
        // True whenever the key is stored, even when its value equals the getter's default.
        return preferences != null && preferences.contains(key);
    }

    public static boolean isLanguageSelected() {
        return getBoolean(KEY_LANGUAGE_SELECTED);
    }

    public static void setLanguageSelected(boolean selected) {
        putBoolean(KEY_LANGUAGE_SELECTED, selected);
    }

    public static boolean isOnboardingWatched() {
        return getBoolean(KEY_ONBOARDING_WATCHED);
    }

    public static void setOnboardingWatched(boolean watched) {
        putBoolean(KEY_ONBOARDING_WATCHED, watched);
    }

    /**
     * A JSON object: each key is a country (a tab title), each value an array of backgrounds.
     */
    public static boolean hasCountryBackgroundJson() {
        return has(KEY_COUNTRY_BACKGROUND_JSON);
    }

    public static String getCountryBackgroundJson() {
        // With the "{}" default, parseBackgrounds finds no category key and returns an empty list.
        return getString(KEY_COUNTRY_BACKGROUND_JSON, "{}");
    }

    public static void setCountryBackgroundJson(String json) {
        putString(KEY_COUNTRY_BACKGROUND_JSON, json);
    }

    /**
     * A JSON array of the backgrounds under the "Free Style" tab.
     */
    public static boolean hasRemoveBackgroundJson() {
        return has(KEY_REMOVE_BACKGROUND_JSON);
    }

    public static String getRemoveBackgroundJson() {
        return getString(KEY_REMOVE_BACKGROUND_JSON, "[]");
    }

    public static void setRemoveBackgroundJson(String json) {
        putString(KEY_REMOVE_BACKGROUND_JSON, json);
    }

    /**
     * A JSON array of sticker categories, each with its list of stickers.
     */
    public static boolean hasStickerJson() {
        return has(KEY_STICKER_JSON);
    }

    public static String getStickerJson() {
        return getString(KEY_STICKER_JSON, "[]");
    }

    public static void setStickerJson(String json) {
        putString(KEY_STICKER_JSON, json);
    }
}
