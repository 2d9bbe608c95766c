package com.solvenor.catcamera.freestyle;

public class Defaults {
    /**
     * Mutable static shared by all callers. resetDefaultValue restores 9.
     */
    public static int defaultValue = 9;

    public static void resetDefaultValue() {
        defaultValue = 9;
    }
}
