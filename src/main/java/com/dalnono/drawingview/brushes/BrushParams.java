/*
 * Keeps one shared Paint in step with a brush's colour, stroke type and 0 to 2 size. Each setter
 * stores its field and then calls updatePaint, which recomputes colour, alpha, width and transfer
 * mode. updatePaint never touches style, cap or join. A subclass that changes the style in its
 * constructor after super keeps that style.
 */
package com.dalnono.drawingview.brushes;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The settings of one brush: colour, stroke type and size, and the Paint built from them.
 * The size runs from 0 to 2 and maps linearly onto minSizePx..maxSizePx.
 */
public class BrushParams {
    /** Paints the colour. */
    public static final int STROKE_TYPE_DRAW = 0;
    /** Clears what is under the stroke. */
    public static final int STROKE_TYPE_ERASE = 1;

    /**
     * Pixel widths at size 0 and size 2.
     */
    private final float minSizePx;
    private final float maxSizePx;
    /**
     * Multiplier applied to each colour's own alpha in updatePaint.
     */
    private final int alpha;
    private int color = Color.BLACK;
    private int strokeType;
    private float strokeSize = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * alpha (0..255) scales the alpha of every colour the brush is given.
     */
    public BrushParams(float minSizePx, float maxSizePx, int alpha, int strokeType) {
        this.minSizePx = minSizePx;
        this.maxSizePx = maxSizePx;
        this.alpha = alpha;
        this.strokeType = strokeType;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        updatePaint();
    }

    private void updatePaint() {
        paint.setColor(color);
        // setColor has already applied the colour's alpha, so this overrides it with the scaled
        // value, using integer division. Example: colour alpha 128 and brush alpha 40 give 128 *
        // 40 / 255 = 20.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStrokeWidth(getSizeInPixels());
        // CLEAR zeroes destination pixels under the stroke whatever the colour. Any other type
        // draws with the normal mode.
        paint.setXfermode(strokeType == STROKE_TYPE_ERASE ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public Paint getPaint() {
        return paint;
    }

    public float getSizeInPixels() {
        // Linear in strokeSize with no clamping, so values outside 0 to 2 extrapolate. Example: 1
        // to 8 px at size 1 gives 1 + 7 * 0.5 = 4.5 px.
        return minSizePx + (maxSizePx - minSizePx) * strokeSize / 2f;
    }

    public int getStrokeColor() {
        return color;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    /**
     * Sets colour and type with a single paint update.
     */
    public void setStrokeStyle(int color, int strokeType) {
        this.color = color;
        this.strokeType = strokeType;
        updatePaint();
    }

    public void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
        updatePaint();
    }

    public void setColor(int color) {
        this.color = color;
        updatePaint();
    }
}
