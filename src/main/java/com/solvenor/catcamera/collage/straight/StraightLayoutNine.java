/*
 * Splits the collage into nine areas in one of two ways, chosen by the inherited type field when
 * applyLayout runs. getLayoutCount tells callers that types 0 and 1 exist.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.Line;

/**
 * Arrangements of nine areas. An unknown type gives the first one.
 */
public class StraightLayoutNine extends StraightLayout {

    public StraightLayoutNine(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 2;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
            default:
                // Three equal rows, then each row is cut into three columns: 3 × 3 = 9. Area 2 is
                // cut first and area 0 last, working down from the highest index.
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 1:
                // Halves the collage, then cuts one half into five and the other into four: 5 + 4
                // = 9.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                cutAreaEqualPart(1, 5, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 4, Line.Direction.VERTICAL);
                break;
        }
    }
}
