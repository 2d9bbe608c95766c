/*
 * Static accessors that keep editor choices and a rating state in the shared preferences store.
 * Background, filter, frame, overlay and sticker are each kept as a JSON string, and the rate is
 * kept as an int with a rated flag. Every call goes through the PreferenceHelper singleton, so
 * init must have run before any getter or setter. The has* checks instead return false before
 * init.
 */
package com.solvenor.catcamera.utils;

public class EditorPreferences {

    /**
     * The private constructor blocks instances, so the class is used only through its static
     * methods.
     */
    private EditorPreferences() {}

    /**
     * Key names in the preferences file; changing one orphans values already stored under the old
     * name.
     */
    private final static String backgroundJsonKey = "background_json";
    private final static String filterJsonKey = "filter_json";
    private final static String frameJsonKey = "frame_json";
    private final static String overlayJsonKey = "overlay_json";
    private final static String stickerJsonKey = "sticker_json";

    private final static String rateKey = "rate";
    private final static String ratedKey = "rated";


    /**
     * Presence has to be checked separately from the getters. A missing key reads back as "", the
     * same as a stored empty string.
     */
    public static boolean hasBackground() {
        return PreferenceHelper.getInstance().contains(backgroundJsonKey);
    }

    public static boolean hasFilter() {
        return PreferenceHelper.getInstance().contains(filterJsonKey);
    }

    public static boolean hasFrame() {
        return PreferenceHelper.getInstance().contains(frameJsonKey);
    }

    public static boolean hasOverlay() {
        return PreferenceHelper.getInstance().contains(overlayJsonKey);
    }

    public static boolean hasSticker() {
        return PreferenceHelper.getInstance().contains(stickerJsonKey);
    }

    public static String getBackground() {
        return PreferenceHelper.getInstance().get(backgroundJsonKey, String.class);
    }

    public static String getFilter() {
        return PreferenceHelper.getInstance().get(filterJsonKey, String.class);
    }

    public static String getFrame() {
        return PreferenceHelper.getInstance().get(frameJsonKey, String.class);
    }

    public static String getOverlay() {
        return PreferenceHelper.getInstance().get(overlayJsonKey, String.class);
    }

    /**
     * Gives 0 when no rate was ever stored, because get falls back to getInt's default.
     */
    public static int getRate() {
        return PreferenceHelper.getInstance().get(rateKey, Integer.class);
    }

    /**
     * Gives false until setRated(true) has been stored.
     */
    public static boolean isRated() {
        return PreferenceHelper.getInstance().get(ratedKey, Boolean.class);
    }

    public static String getSticker() {
        return PreferenceHelper.getInstance().get(stickerJsonKey, String.class);
    }

    /**
     * Setters write through apply, so the value is readable at once but reaches disk later. A null
     * json matches no type branch in put, so the stored value stays as it was.
     */
    public static void setBackground(String json) {
        PreferenceHelper.getInstance().put(backgroundJsonKey, json);
    }

    public static void setFilter(String json) {
        PreferenceHelper.getInstance().put(filterJsonKey, json);
    }

    public static void setFrame(String json) {
        PreferenceHelper.getInstance().put(frameJsonKey, json);
    }

    public static void setOverlay(String json) {
        PreferenceHelper.getInstance().put(overlayJsonKey, json);
    }

    public static void setRate(int level) {
        PreferenceHelper.getInstance().put(rateKey, level);
    }

    public static void setRated(boolean isRated) {
        PreferenceHelper.getInstance().put(ratedKey, isRated);
    }

    public static void setSticker(String json) {
        PreferenceHelper.getInstance().put(stickerJsonKey, json);
    }
}
