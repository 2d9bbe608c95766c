/*
 * Each stroke is driven as setBrush first, then its stroke events, then draw onto a canvas.
 */
package com.dalnono.drawingview.brushes;

import android.graphics.Canvas;

import com.dalnono.drawingview.StrokeData;

/**
 * Renders one stroke: it takes the stroke's events, then draws what it has built so far.
 */
public interface Brush {
    void applyStroke(StrokeData data);

    void setBrush(BrushParams brush);

    void draw(Canvas canvas);
}
