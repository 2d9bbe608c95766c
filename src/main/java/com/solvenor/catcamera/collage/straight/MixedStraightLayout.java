/*
 * Builds three-piece collage layouts. Each type either cuts area 0 into three equal strips in one
 * call, or makes two addLine cuts. The first cut splits area 0; the second then splits one of the
 * two pieces that cut produced.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.Line;

/**
 * Eighteen fixed arrangements, chosen by the inherited type field. Each case runs a fixed sequence
 * of addLine/cutAreaEqualPart calls.
 */
public class MixedStraightLayout extends StraightLayout {
    public MixedStraightLayout(int theme) {
        super(theme);
    }

    @Override
    public int getLayoutCount() {
        // Must match the case labels 0 to 17 in applyLayout, since every other value falls to the
        // default branch.
        return 18;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
                // Cases 0 and 1 get three equal parts from a single cutAreaEqualPart call rather
                // than two addLine steps.
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                break;
            case 1:
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 2:
                // From here on, the first argument of the second call picks which piece of the
                // first cut is divided again. Cases 2 and 3 differ only in that index, splitting
                // piece 0 or piece 1.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                break;
            case 3:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(1, Line.Direction.VERTICAL, 1f / 2f);
                break;
            case 4:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                break;
            case 5:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 2f);
                break;
            case 6:
                // 1f / 3f * 2f evaluates to two thirds, about 0.667. Paired with the cases that
                // use 1f / 3f, the first cut can therefore sit at one third, one half or two
                // thirds.
                addLine(0, Line.Direction.VERTICAL, 1f / 3f * 2f);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 2f);
                break;
            case 7:
                addLine(0, Line.Direction.VERTICAL, 1f / 3f);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                break;
            case 8:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f * 2f);
                addLine(1, Line.Direction.VERTICAL, 1f / 2f);
                break;
            case 9:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f);
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                break;
            case 10:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                // Cases 10 to 17 keep a half-way first cut and place the second cut at one third
                // or two thirds. They vary the direction and which piece is split.
                addLine(0, Line.Direction.VERTICAL, 1f / 3f);
                break;
            case 11:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(0, Line.Direction.VERTICAL, 1f / 3f * 2f);
                break;
            case 12:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(1, Line.Direction.VERTICAL, 1f / 3f);
                break;
            case 13:
                addLine(0, Line.Direction.HORIZONTAL, 1f / 2f);
                addLine(1, Line.Direction.VERTICAL, 1f / 3f * 2f);
                break;
            case 14:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3f * 2f);
                break;
            case 15:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f);
                break;
            case 16:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3f * 2f);
                break;
            case 17:
                addLine(0, Line.Direction.VERTICAL, 1f / 2f);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3f);
                break;
            // Any type outside 0 to 17 falls back to case 0's three equal horizontal strips.
            default:
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                break;
        }
    }
}
