/*
 * Builds one of three seven-area splits of the collage when applyLayout runs, chosen by the
 * inherited type field. getLayoutCount reports three.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.Line;

/**
 * Arrangements of seven areas. An unknown type gives the first one.
 */
public class StraightLayoutSeven extends StraightLayout {

    public StraightLayoutSeven(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 3;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
            default:
                // Two halves, one cut into four and the other into three: 4 + 3 = 7.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                cutAreaEqualPart(1, 4, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 1:
                // Case 0 turned on its side: a vertical halving, then horizontal cuts into four
                // and three.
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                cutAreaEqualPart(1, 4, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                break;
            case 2:
                // Three rows, cut into 2, 3 and 2 working from area 2 down to area 0: 2 + 3 + 2 =
                // 7.
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(2, 2, Line.Direction.VERTICAL);
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 2, Line.Direction.VERTICAL);
                break;
        }
    }
}
