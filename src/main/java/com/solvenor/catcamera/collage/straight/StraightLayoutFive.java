/*
 * Five-area straight layouts; every theme ends with exactly five areas. Cut indices name areas in
 * the list left by the calls before them.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.Line;

/**
 * Arrangements of five areas. An unknown type gives the first one.
 */
public class StraightLayoutFive extends StraightLayout {

    public StraightLayoutFive(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 5;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
            default:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                // One half is cut in three and the other in two, giving 3 + 2 = 5 areas; theme 1
                // swaps which half gets three.
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 2, Line.Direction.VERTICAL);
                break;
            case 1:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                cutAreaEqualPart(1, 2, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 2:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(0, 2, Line.Direction.HORIZONTAL);
                break;
            case 3:
                // Five equal strips come from a single cut.
                cutAreaEqualPart(0, 5, Line.Direction.HORIZONTAL);
                break;
            case 4:
                // A line at 3/5 gives two areas of unequal size. Area 1 is cut in three and area 0
                // is halved by a vertical line, giving 3 + 2 = 5 areas.
                addLine(0, Line.Direction.HORIZONTAL, 3f / 5f);
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                break;
        }
    }
}
