/*
 * Turns a path into evenly spaced filled circles whose diameter equals the brush size in pixels.
 * stampLine walks from lastPoint towards the target in steps of the spacing and leaves lastPoint
 * on the last stamp. The next segment therefore measures from that stamp, and spacing stays even
 * across segments. The constructor switches the shared paint to FILL after the parent sets STROKE.
 */
package com.dalnono.drawingview.brushes.stampbrushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalnono.drawingview.brushes.BrushParams;

/**
 * A brush that stamps round dots, one every quarter of its size, along the stroke.
 */
public class StampBrushParams extends BrushParams {

    public StampBrushParams(float minSizePx, float maxSizePx, int alpha, int strokeType) {
        super(minSizePx, maxSizePx, alpha, strokeType);
        paint.setStyle(Paint.Style.FILL);
    }

    private float getSpacing() {
        // The 1 px floor keeps the step count finite for tiny brushes. Example: a 10 px brush
        // steps 2.5 px, and a 2 px brush steps 1 px instead of 0.5.
        return Math.max(1f, getSizeInPixels() / 4f);
    }

    /**
     * Stamps every spacing from lastPoint towards (x, y) and moves lastPoint to the last stamp.
     * A segment shorter than one spacing stamps nothing and leaves lastPoint where it was.
     */
    public void stampLine(Canvas canvas, float[] lastPoint, float x, float y) {
        float startX = lastPoint[0], startY = lastPoint[1];
        float dx = x - startX, dy = y - startY;
        float distance = (float) Math.hypot(dx, dy);
        float spacing = getSpacing();
        // Example: distance 10 with spacing 2.5 gives 4 stamps ending on (x, y). Distance 9 gives
        // 3 stamps, leaving lastPoint 1.5 short of the target. Distance 0 gives a count of 0, so
        // the loop never divides by it.
        int count = (int) (distance / spacing);
        for (int i = 1; i <= count; i++) {
            float t = i * spacing / distance;
            lastPoint[0] = startX + dx * t;
            lastPoint[1] = startY + dy * t;
            stampAt(canvas, lastPoint[0], lastPoint[1]);
        }
    }

    public void stampAt(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, getSizeInPixels() / 2f, paint);
    }
}
