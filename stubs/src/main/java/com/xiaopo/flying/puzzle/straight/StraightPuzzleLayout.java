// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): base of layouts made of straight cuts.
package com.xiaopo.flying.puzzle.straight;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.PuzzleLayout;

/** A layout whose {@link #layout()} cuts areas with straight lines. */
public abstract class StraightPuzzleLayout extends PuzzleLayout {

    /**
     * Cuts the area at position at ratio of its height (HORIZONTAL) or width (VERTICAL); the top
     * or left part keeps position, the other part becomes position + 1.
     */
    protected void addLine(int position, Line.Direction direction, float ratio) {
        cutArea(position, direction, ratio, ratio);
    }

    /** Cuts the area at position into parts equal strips, numbered from position on. */
    protected void cutAreaEqualPart(int position, int parts, Line.Direction direction) {
        for (int i = parts; i > 1; i--) {
            cutArea(position, direction, 1f / i, 1f / i);
            position++;
        }
    }
}
