/*
 * Two-area slanted layouts. Each theme draws one line through area 0, and the themes differ only
 * in direction and in which end sits at 0.4 and which at 0.6.
 */
package com.solvenor.catcamera.collage.slant;

import com.xiaopo.flying.puzzle.Line;

/**
 * Two areas split by one slanted line, leaning one way or the other, across or down. An unknown
 * type gives the first one.
 */
public class SlantLayoutTwo extends SlantPuzzleLayout {

    public SlantLayoutTwo(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 4;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 1:
                // Swapping theme 0's fractions, 0.4 and 0.6, reverses the tilt of the same
                // horizontal line.
                addLine(0, Line.Direction.HORIZONTAL, 0.6f, 0.4f);
                break;
            case 2:
                addLine(0, Line.Direction.VERTICAL, 0.4f, 0.6f);
                break;
            case 3:
                addLine(0, Line.Direction.VERTICAL, 0.6f, 0.4f);
                break;
            case 0:
            default:
                addLine(0, Line.Direction.HORIZONTAL, 0.4f, 0.6f);
                break;
        }
    }
}
