/*
 * Pairs a puzzle layout with a selected flag; LayoutAdapter reads the flag to colour each
 * thumbnail's frame and flips it when the user picks another layout.
 */
package com.solvenor.catcamera.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class LayoutItem {

    private PuzzleLayout layout;

    private boolean selected;

    public LayoutItem(PuzzleLayout layout, boolean selected) {
        this.layout = layout;
        this.selected = selected;
    }

    public PuzzleLayout getLayout() {
        return layout;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLayout(PuzzleLayout layout) {
        this.layout = layout;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
