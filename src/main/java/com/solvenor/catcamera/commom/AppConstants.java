/*
 * Lists the built-in filters as three parallel arrays that are read by index. An entry added,
 * removed or moved in one array must be matched in the other two.
 */
package com.solvenor.catcamera.commom;

/**
 * The built-in filters. Index i of each array is the same filter: its label, its preview name
 * (the label lower-cased without spaces) and its CGE config.
 */
public class AppConstants {

    public static final String[] FILTER_NAMES = {
            "Original", "Bright", "Dark", "Vivid", "Mono", "Soft", "Punch", "Fade", "Dreamy"
    };

    public static final String[] FILTER_BITMAP_NAMES = {
            "original", "bright", "dark", "vivid", "mono", "soft", "punch", "fade", "dreamy"
    };

    /**
     * Each config is a chain of CGE steps read left to right. Punch raises contrast and saturation
     * together, and Fade lowers both.
     */
    public static final String[] FILTER_CONFIGS = {
            "",
            "@adjust brightness 0.15",
            "@adjust brightness -0.15",
            "@adjust saturation 1.6",
            "@adjust saturation 0",
            "@blur lerp 0.3",
            "@adjust contrast 1.4 @adjust saturation 1.3",
            "@adjust contrast 0.7 @adjust saturation 0.6",
            "@adjust brightness 0.1 @blur lerp 0.4"
    };
}
