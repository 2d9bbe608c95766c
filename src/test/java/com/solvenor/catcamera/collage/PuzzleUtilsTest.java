/*
 * Checks PuzzleUtils.getLayoutsForCount for every photo count from one to nine. Each count must
 * give at least one layout, and every layout must have one area per photo, except one photo, whose
 * layouts have two areas.
 */
package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleUtilsTest {

    @Test
    public void everyPhotoCountFromOneToNineHasLayoutsWithMatchingAreaCount() {
        for (int count = 1; count <= 9; count++) {
            List<PuzzleLayout> layouts = PuzzleUtils.getLayoutsForCount(count);
            assertFalse("no layouts for " + count, layouts.isEmpty());
            // One photo uses the shape layouts: a background area and the shape area.
            int areas = count == 1 ? 2 : count;
            for (int i = 0; i < layouts.size(); i++) {
                // The messages name the layout index and photo count that failed.
                assertEquals("layout " + i + " for " + count, areas, layouts.get(i).getAreaCount());
            }
        }
    }
}
