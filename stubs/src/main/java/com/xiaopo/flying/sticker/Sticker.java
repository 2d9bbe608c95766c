// Stand-in for the sticker view library (com.xiaopo.flying.sticker): the base of every sticker a StickerView moves.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A sticker is content of a fixed size (its box) placed on the view by a matrix. Flipping is kept
 * apart from the matrix so the corners, and the icons on them, stay where they are.
 */
public abstract class Sticker {

    final Matrix matrix = new Matrix();
    boolean flipped;

    public abstract Drawable getDrawable();

    abstract int getWidth();

    abstract int getHeight();

    /** Draws the content into the box (0, 0, width, height). */
    abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The box corners in view coordinates, in icon gravity order: left-top, right-top, left-bottom, right-bottom. */
    float[] mappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    PointF mappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
