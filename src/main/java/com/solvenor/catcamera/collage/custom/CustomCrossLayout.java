/*
 * Gives the collage library a plus-shaped outline for one theme. getTheme returns the number the
 * layout was built with.
 */
package com.solvenor.catcamera.collage.custom;

import android.graphics.Path;

import com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout;

/**
 * Shape layout whose shape is a plus sign with arms a third of its size wide.
 */
public class CustomCrossLayout extends ShapePuzzleLayout {

    private final int theme;

    public CustomCrossLayout(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    protected Path getShapePath() {
        // Traces twelve corners clockwise on a 3 by 3 grid, starting at (1,0). Each arm spans 1 to
        // 2, a third of the width, and close joins (1,1) back to the start.
        Path path = new Path();
        path.moveTo(1, 0);
        path.lineTo(2, 0);
        path.lineTo(2, 1);
        path.lineTo(3, 1);
        path.lineTo(3, 2);
        path.lineTo(2, 2);
        path.lineTo(2, 3);
        path.lineTo(1, 3);
        path.lineTo(1, 2);
        path.lineTo(0, 2);
        path.lineTo(0, 1);
        path.lineTo(1, 1);
        path.close();
        return path;
    }
}
