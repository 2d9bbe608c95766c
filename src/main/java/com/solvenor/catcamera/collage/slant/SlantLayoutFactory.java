/*
 * Builds the slanted layouts offered for a photo count. A probe instance with theme 0 tells how
 * many themes its class holds, then one fresh layout is made per theme.
 */
package com.solvenor.catcamera.collage.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every slanted arrangement for 2 or 3 photos; other counts have none.
 */
public class SlantLayoutFactory {

    private SlantLayoutFactory() {
    }

    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        // create gives null for counts other than 2 or 3, which ends the loop at once with an
        // empty list. For 2, SlantLayoutTwo reports 4, so themes 0 to 3 are added.
        SlantPuzzleLayout first = create(count, 0);
        for (int type = 0; first != null && type < first.getLayoutCount(); type++) {
            layouts.add(create(count, type));
        }
        return layouts;
    }

    private static SlantPuzzleLayout create(int count, int type) {
        switch (count) {
            case 2:
                return new SlantLayoutTwo(type);
            case 3:
                return new SlantLayoutThree(type);
            default:
                return null;
        }
    }
}
