/*
 * Offers six layouts that each split area 0 once with a single horizontal or vertical line, chosen
 * by the inherited type field. Cases 0 and 1, and any unknown type, use the constructor's ratio;
 * the rest use fixed thirds.
 */
package com.solvenor.catcamera.collage.straight;

import android.util.Log;

import com.xiaopo.flying.puzzle.Line;

public class CrossStraightLayout extends StraightLayout {
    private float ratio = 1f / 2f;

    public CrossStraightLayout(float ratio, int theme) {
        super(theme);
        // Ratios above 1 are logged and clamped to 1, so 1.5 becomes 1; smaller values pass
        // through unchanged.
        if (ratio > 1f) {
            Log.e("NumberStraightLayout", "CrossLayout: the radio can not greater than 1f");
            ratio = 1f;
        }
        this.ratio = ratio;
    }

    /**
     * Leaves ratio at its default of one half, so cases 0 and 1 split area 0 in the middle.
     */
    public CrossStraightLayout(int theme) {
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
                addLine(0, Line.Direction.HORIZONTAL, ratio);
                break;
            case 1:
                addLine(0, Line.Direction.VERTICAL, ratio);
                break;
            case 2:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f);
                break;
            case 3:
                addLine(0, Line.Direction.VERTICAL, 1f / 3f);
                break;
            case 4:
                addLine(0, Line.Direction.VERTICAL, 2f / 3f);
                break;
            case 5:
                addLine(0, Line.Direction.HORIZONTAL, 2f / 3f);
                break;
            // A type outside 0 to 5 gets the same horizontal split as case 0.
            default:
                addLine(0, Line.Direction.HORIZONTAL, ratio);
                break;
        }
    }
}
