/*
 * Keeps the collage as one area. applyLayout adds no lines, and there is only one type.
 */
package com.solvenor.catcamera.collage.straight;

/**
 * One area covering the whole collage.
 */
public class StraightLayoutSingle extends StraightLayout {

    public StraightLayoutSingle(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 1;
    }

    @Override
    public void applyLayout() {
    }
}
