/*
 * A CustomPuzzleLayout under its own type that adds nothing but passing the theme to super.
 */
package com.solvenor.catcamera.collage.custom;

/**
 * A free-form icon shape as offered in the layout list. LayoutAdapter reports its theme, from
 * which the host builds the same shape again.
 */
public class CustomFreeLayout extends CustomPuzzleLayout {

    public CustomFreeLayout(int theme) {
        super(theme);
    }
}
