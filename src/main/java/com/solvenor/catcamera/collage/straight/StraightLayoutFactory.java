/*
 * Builds the straight layouts offered for a photo count. A probe instance with theme 0 gives the
 * number of themes its class holds, and one fresh layout is made per theme.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every straight arrangement for a photo count from 2 to 9; other counts have none (one photo
 * uses the shape layouts).
 */
public class StraightLayoutFactory {

    private StraightLayoutFactory() {
    }

    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        // Counts outside 2 to 9 give null here and so an empty list. For 8, StraightLayoutEight
        // reports 3, so themes 0, 1 and 2 are added.
        StraightLayout first = create(count, 0);
        for (int type = 0; first != null && type < first.getLayoutCount(); type++) {
            layouts.add(create(count, type));
        }
        return layouts;
    }

    /**
     * Each call returns a new instance, so no layout object is shared between list entries or with
     * the probe.
     */
    private static StraightLayout create(int count, int type) {
        switch (count) {
            case 2:
                return new CrossStraightLayout(type);
            case 3:
                return new MixedStraightLayout(type);
            case 4:
                return new StraightLayoutQuad(type);
            case 5:
                return new StraightLayoutFive(type);
            case 6:
                return new StraightLayoutSix(type);
            case 7:
                return new StraightLayoutSeven(type);
            case 8:
                return new StraightLayoutEight(type);
            case 9:
                return new StraightLayoutNine(type);
            default:
                return null;
        }
    }
}
