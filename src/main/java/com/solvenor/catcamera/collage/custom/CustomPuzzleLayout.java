/*
 * Turns the icon path data of PuzzleUtils into the shape for one theme. The string is parsed again
 * on every getShapePath call, so the theme must be one for which getIconPath returns path data.
 */
package com.solvenor.catcamera.collage.custom;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.solvenor.catcamera.collage.PuzzleUtils;
import com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout;

/**
 * Shape layout of the single-image mode: area 0 is the background, area 1 the shape of the icon
 * path PuzzleUtils.getIconPath(theme).
 */
public class CustomPuzzleLayout extends ShapePuzzleLayout {

    private final int theme;

    public CustomPuzzleLayout(int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    protected Path getShapePath() {
        return PathParser.createPathFromPathData(PuzzleUtils.getIconPath(theme));
    }
}
