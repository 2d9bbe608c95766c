/*
 * Builds one of six four-area splits of the collage when applyLayout runs, chosen by the inherited
 * type field. getLayoutCount reports six, so callers offer types 0 to 5.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.Line;

/**
 * Arrangements of four areas: a 2x2 grid, rows, columns, and one large area beside three small ones. An unknown type gives the grid.
 */
public class StraightLayoutQuad extends StraightLayout {

    public StraightLayoutQuad(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        return 6;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
            default:
                // A middle line gives two areas. Halving area 0 and then area 2 gives 2 + 2 = 4.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(2, Line.Direction.VERTICAL, 1f / 2f);
                break;
            case 1:
                // Four equal parts divided by horizontal lines, so four stacked strips. Case 2 is
                // the same with vertical lines.
                cutAreaEqualPart(0, 4, Line.Direction.HORIZONTAL);
                break;
            case 2:
                cutAreaEqualPart(0, 4, Line.Direction.VERTICAL);
                break;
            case 3:
                // A line at two thirds leaves area 0 whole for the large photo. Area 1 is cut into
                // three: 1 + 3 = 4.
                addLine(0, Line.Direction.HORIZONTAL, 2f / 3f);
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                break;
            case 4:
                addLine(0, Line.Direction.VERTICAL, 2f / 3f);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                break;
            case 5:
                // Same count as case 3, but the line sits at one third and area 0 is the one cut
                // into three.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
        }
    }
}
