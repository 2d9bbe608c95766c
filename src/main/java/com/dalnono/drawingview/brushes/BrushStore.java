/*
 * Builds the four brushes once, converting dp sizes to pixels with the given density, and one
 * BrushSettings bound to this store. getBrush returns the shared instance, so changes made through
 * it carry over to later strokes in every view using this store. An index outside 0 to 3 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.dalnono.drawingview.brushes;

import com.dalnono.drawingview.brushes.stampbrushes.StampBrushParams;

/**
 * The brushes a drawing view offers, by index, and the settings that select among them.
 * 0 pencil, 1 pen, 2 airbrush, 3 eraser. Sizes are given in dp.
 */
public class BrushStore {
    public static final int PENCIL = 0;
    public static final int PEN = 1;
    public static final int AIRBRUSH = 2;
    public static final int ERASER = 3;

    private final BrushParams[] brushes;
    private final BrushSettings brushSettings;

    public BrushStore(float density) {
        // Example: at density 2 the pen spans 4 to 60 px. The airbrush is the only
        // StampBrushParams, and its alpha of 40 makes each dot faint.
        brushes = new BrushParams[]{
                new BrushParams(1 * density, 8 * density, 255, BrushParams.STROKE_TYPE_DRAW),
                new BrushParams(2 * density, 30 * density, 255, BrushParams.STROKE_TYPE_DRAW),
                new StampBrushParams(10 * density, 80 * density, 40, BrushParams.STROKE_TYPE_DRAW),
                new BrushParams(4 * density, 60 * density, 255, BrushParams.STROKE_TYPE_ERASE)
        };
        brushSettings = new BrushSettings(this);
    }

    public BrushParams getBrush(int index) {
        return brushes[index];
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }
}
