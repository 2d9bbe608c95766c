// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): base of layouts made of slanted cuts.
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.PuzzleLayout;

/** A layout whose {@link #layout()} cuts areas with slanted lines. */
public abstract class SlantPuzzleLayout extends PuzzleLayout {

    /**
     * Cuts the area at position with a slanted line. A HORIZONTAL line runs from startRatio of the
     * area's height on its left side to endRatio on its right side; a VERTICAL line from
     * startRatio of its width at the top to endRatio at the bottom. The top or left part keeps
     * position, the other part becomes position + 1.
     */
    protected void addLine(int position, Line.Direction direction, float startRatio, float endRatio) {
        cutArea(position, direction, startRatio, endRatio);
    }
}
