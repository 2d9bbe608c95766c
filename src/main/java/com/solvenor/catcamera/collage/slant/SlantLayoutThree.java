/*
 * Three-area slanted layouts. Each theme first cuts area 0 with one tilted line, then cuts one of
 * the two resulting areas with a second line in the other direction.
 */
package com.solvenor.catcamera.collage.slant;

import com.xiaopo.flying.puzzle.Line;

/**
 * Three areas: one slanted line splits the collage, a second one splits one of the halves. An
 * unknown type gives the first one.
 */
public class SlantLayoutThree extends SlantPuzzleLayout {

    public SlantLayoutThree(int theme) {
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
                // The second call names area 0 or 1 of the list left by the first cut, so themes 1
                // and 3 split a different half than themes 0 and 2.
                addLine(0, Line.Direction.HORIZONTAL, 0.45f, 0.55f);
                addLine(1, Line.Direction.VERTICAL, 0.55f, 0.45f);
                break;
            case 2:
                addLine(0, Line.Direction.VERTICAL, 0.55f, 0.45f);
                addLine(0, Line.Direction.HORIZONTAL, 0.45f, 0.55f);
                break;
            case 3:
                addLine(0, Line.Direction.VERTICAL, 0.45f, 0.55f);
                addLine(1, Line.Direction.HORIZONTAL, 0.55f, 0.45f);
                break;
            case 0:
            default:
                addLine(0, Line.Direction.HORIZONTAL, 0.55f, 0.45f);
                addLine(0, Line.Direction.VERTICAL, 0.45f, 0.55f);
                break;
        }
    }
}
