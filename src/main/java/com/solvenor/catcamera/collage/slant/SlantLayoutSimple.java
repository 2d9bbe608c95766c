/*
 * Slanted layout with a single theme whose applyLayout adds no line, which leaves one area.
 */
package com.solvenor.catcamera.collage.slant;

/**
 * One area covering the whole collage.
 */
public class SlantLayoutSimple extends SlantPuzzleLayout {

    public SlantLayoutSimple(int theme) {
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
