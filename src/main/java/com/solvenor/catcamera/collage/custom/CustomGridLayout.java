/*
 * Gives the collage library an outline of four separate squares for one theme; the path is built
 * fresh on each getShapePath call.
 */
package com.solvenor.catcamera.collage.custom;

import android.graphics.Path;

import com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout;

/**
 * Shape layout whose shape is a 2x2 grid of squares with gaps between them.
 */
public class CustomGridLayout extends ShapePuzzleLayout {

    private final int theme;

    public CustomGridLayout(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    protected Path getShapePath() {
        Path path = new Path();
        // Each square is 4 units wide on a 9 by 9 field, so the strip from 4 to 5 on each axis
        // lies outside the shape.
        path.addRect(0, 0, 4, 4, Path.Direction.CW);
        path.addRect(5, 0, 9, 4, Path.Direction.CW);
        path.addRect(0, 5, 4, 9, Path.Direction.CW);
        path.addRect(5, 5, 9, 9, Path.Direction.CW);
        return path;
    }
}
