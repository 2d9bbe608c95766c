/*
 * Adapts the library's slanted layout so that the theme number given at construction selects which
 * lines are drawn.
 */
package com.solvenor.catcamera.collage.slant;

/**
 * Base of the collage layouts cut with slanted lines. One class holds several arrangements for
 * the same photo count; the theme picks one of them (0 to getLayoutCount() - 1).
 */
public abstract class SlantPuzzleLayout extends com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout {

    protected int type;

    public SlantPuzzleLayout(int theme) {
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
     * layout is overridden to hand the work to applyLayout, so each subclass only branches on
     * type.
     */
    @Override
    protected void layout() {
        applyLayout();
    }
}
