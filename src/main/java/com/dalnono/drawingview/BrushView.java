/*
 * Draws a live preview of the drawing view's selected brush. onDraw builds a new brush of the
 * matching kind, feeds it a sine-wave stroke, and draws the result over a light grey bitmap. The
 * whole wave goes in as one down event that carries every point, followed by an up event at the
 * last point. setDrawingView subscribes invalidate to the brush settings, so any settings change
 * draws the preview again. Nothing is drawn without a drawing view, or before layout gives the
 * view a size.
 */
package com.dalnono.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dalnono.drawingview.brushes.Brush;
import com.dalnono.drawingview.brushes.BrushParams;
import com.dalnono.drawingview.brushes.BrushSettings;
import com.dalnono.drawingview.brushes.androidpathbrushes.PathBrush;
import com.dalnono.drawingview.brushes.stampbrushes.StampBrush;
import com.dalnono.drawingview.brushes.stampbrushes.StampBrushParams;

/**
 * Shows one wave stroke across a light grey strip, drawn with the drawing view's current brush,
 * colour and size. It redraws whenever the brush settings change.
 */
public class BrushView extends View {
    /**
     * Number of sample points along the wave; it must be at least 2, because t divides by
     * WAVE_POINTS - 1.
     */
    private static final int WAVE_POINTS = 24;

    private DrawingView drawingView;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null shows nothing. */
    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
        if (drawingView != null) {
            // Every settings change invalidates this view, and the next onDraw reads the brush
            // index and params again.
            drawingView.getBrushSettings().addListener(this::invalidate);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmap.createBitmap throws on a zero width or height, so drawing waits until layout has
        // sized the view.
        if (drawingView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        BrushSettings settings = drawingView.getBrushSettings();
        BrushParams params = drawingView.getBrushStore().getBrush(settings.getCurrentIndex());
        Brush brush;
        // A stamp brush needs a scratch bitmap as large as the surface it draws on, just as
        // DrawingView gives its StampBrush one in onSizeChanged.
        if (params instanceof StampBrushParams) {
            StampBrush stampBrush = new StampBrush();
            stampBrush.setStampBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
            brush = stampBrush;
        } else {
            brush = new PathBrush();
        }
        brush.setBrush(params);

        float[] points = new float[WAVE_POINTS * 2];
        // Keeps the round stroke ends inside the view: half the brush width plus an eighth of the
        // height. Example: an 8 px brush in an 80 px tall view gives 4 + 10 = 14 px on each side.
        float margin = params.getSizeInPixels() / 2f + getHeight() / 8f;
        for (int i = 0; i < WAVE_POINTS; i++) {
            // t runs from 0 to 1. x spans margin to width - margin, and y traces one full sine
            // period around the middle with an amplitude of a quarter of the height. Example:
            // width 200 and margin 14 put the first point at x = 14 and the last at x = 186.
            float t = i / (float) (WAVE_POINTS - 1);
            points[i * 2] = margin + t * (getWidth() - 2 * margin);
            points[i * 2 + 1] = getHeight() / 2f + (float) Math.sin(t * 2 * Math.PI) * getHeight() / 4f;
        }
        brush.applyStroke(new StrokeData(StrokeData.ACTION_DOWN, points, points.length));
        brush.applyStroke(new StrokeData(StrokeData.ACTION_UP,
                new float[]{points[points.length - 2], points[points.length - 1]}, 2));

        // A new bitmap is allocated on every draw. The grey fill shows through wherever the brush
        // leaves pixels transparent.
        Bitmap preview = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        preview.eraseColor(Color.LTGRAY);
        brush.draw(new Canvas(preview));
        canvas.drawBitmap(preview, 0, 0, null);
    }
}
