// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): the direction of a cut line.
package com.xiaopo.flying.puzzle;

/**
 * A line that cuts an area in two. A HORIZONTAL line splits it into a top and a bottom part, a
 * VERTICAL line into a left and a right part.
 */
public final class Line {

    public enum Direction {
        HORIZONTAL,
        VERTICAL
    }

    private Line() {
    }
}
