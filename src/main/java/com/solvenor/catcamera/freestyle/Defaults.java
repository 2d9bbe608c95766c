package com.solvenor.catcamera.freestyle;

public class Defaults {
    /**
     * How many more photos free style may take. Mutable static shared by all callers.
     * resetFreeSlots restores 9.
     */
    public static int freeSlots = 9;

    public static void resetFreeSlots() {
        freeSlots = 9;
    }
}
