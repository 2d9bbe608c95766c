/*
 * Lists the icon-shaped layouts for the collage picker; only a count of one yields any, one
 * CustomFreeLayout per theme number.
 */
package com.solvenor.catcamera.collage.custom;

import com.solvenor.catcamera.collage.PuzzleUtils;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape layouts, one per icon path of PuzzleUtils, for a single photo; other counts have
 * none.
 */
public class CustomLayoutFactory {

    private CustomLayoutFactory() {
    }

    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (count == 1) {
            // getIconPath gives "" past the last icon.
            for (int theme = 0; !PuzzleUtils.getIconPath(theme).isEmpty(); theme++) {
                layouts.add(new CustomFreeLayout(theme));
            }
        }
        return layouts;
    }
}
