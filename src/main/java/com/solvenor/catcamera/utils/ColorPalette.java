/*
 * Supplies the fixed palette of sixteen colours in strip order, from one shared array.
 */
package com.solvenor.catcamera.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The colour strip of the background and colour panels, as "#RRGGBB" strings.
 */
public class ColorPalette {

    private static final String[] COLORS = {
            "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#CDDC39", "#FFEB3B", "#FF9800",
            "#795548", "#607D8B"
    };

    /**
     * Arrays.asList returns a fixed-size view backed by COLORS, so set on the result writes into
     * the shared array, while add or remove throws UnsupportedOperationException.
     */
    public static List<String> getColors() {
        return Arrays.asList(COLORS);
    }
}
