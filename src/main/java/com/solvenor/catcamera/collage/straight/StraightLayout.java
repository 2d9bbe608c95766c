/*
 * Adapts the library's straight layout so that the theme number given at construction selects the
 * cuts. type is set once in the constructor and read by applyLayout.
 */
package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * Base of the collage layouts cut with straight lines. One class holds several arrangements for
 * the same photo count; the theme picks one of them (0 to getLayoutCount() - 1).
 */
public abstract class StraightLayout extends StraightPuzzleLayout {

    protected int type;

    public StraightLayout(int theme) {
        this.type = theme;
    }

    public int getTheme() {
        return type;
    }

    /** How many arrangements the class offers. */
    public abstract int getLayoutCount();

    /** Cuts the areas of the arrangement chosen by type. */
    public abstract void applyLayout();

    /**
     * Routing layout to applyLayout keeps each subclass down to a switch on type.
     */
    @Override
    protected void layout() {
        applyLayout();
    }
}
