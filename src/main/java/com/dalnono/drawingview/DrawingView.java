/*
 * Records finger strokes in two bitmaps of the view's size: drawing holds the finished strokes,
 * and work holds drawing plus the stroke in progress. Every touch event goes through applyStroke,
 * which feeds the brush and rebuilds work from drawing and the brush's output. On up or cancel the
 * two bitmaps and their canvases swap, so the finished frame becomes the drawing without a copy. A
 * non-null currentBrush marks a stroke in progress and makes onDraw show work. Nothing can be
 * drawn until onSizeChanged has created the bitmaps.
 */
package com.dalnono.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnono.drawingview.brushes.Brush;
import com.dalnono.drawingview.brushes.BrushParams;
import com.dalnono.drawingview.brushes.BrushSettings;
import com.dalnono.drawingview.brushes.BrushStore;
import com.dalnono.drawingview.brushes.androidpathbrushes.PathBrush;
import com.dalnono.drawingview.brushes.stampbrushes.StampBrush;
import com.dalnono.drawingview.brushes.stampbrushes.StampBrushParams;

/**
 * Draws finger strokes onto a transparent bitmap the size of the view, with the brush that the
 * brush settings select. A stroke in progress is drawn over a copy of the finished drawing and
 * becomes part of it when the finger lifts; the on-draw listener runs then.
 *
 * Touches become strokes only while dispatch and drawing are both on. With dispatch off the
 * view takes no touches, so they reach the views below it.
 */
public class DrawingView extends View {

    public interface OnDrawListener {
        void onDraw();
    }

    /**
     * Built in the constructor from the display density, so brush sizes given in dp come out in
     * pixels.
     */
    private final BrushStore brushStore;
    /**
     * One brush of each kind is kept for the view's lifetime. Each finger down picks one and hands
     * it the current params again.
     */
    private final PathBrush pathBrush = new PathBrush();
    private final StampBrush stampBrush = new StampBrush();
    /**
     * The brush of the stroke in progress, or null between strokes. It also decides which bitmap
     * onDraw shows.
     */
    private Brush currentBrush;
    /**
     * Stays null until the view has a non-zero size. Touches are consumed but draw nothing until
     * then.
     */
    private Bitmap drawing;
    private Canvas drawingCanvas;
    /**
     * Scratch surface rebuilt on every stroke event; after a stroke it trades places with drawing.
     */
    private Bitmap work;
    private Canvas workCanvas;
    private boolean dispatch = true;
    private boolean drawingEnabled = true;
    private OnDrawListener onDrawListener;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushStore = new BrushStore(getResources().getDisplayMetrics().density);
    }

    public BrushSettings getBrushSettings() {
        return brushStore.getBrushSettings();
    }

    BrushStore getBrushStore() {
        return brushStore;
    }

    /** Whether the view takes touches at all. */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    /** Whether the touches the view takes draw strokes. */
    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /** Removes every stroke. */
    public void clear() {
        // Nulling the brush drops any unfinished stroke, so onDraw falls back to the erased
        // drawing.
        currentBrush = null;
        if (drawing != null) {
            drawing.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmaps, because createBitmap cannot make an empty one.
        if (w == 0 || h == 0) {
            return;
        }
        // The old drawing is copied to the top-left of the new bitmap, so shrinking crops the
        // right and bottom edges. Example: going from 1000x800 to 800x1000 keeps columns 0 to 799
        // and leaves rows 800 to 999 transparent.
        Bitmap old = drawing;
        drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawing);
        if (old != null) {
            drawingCanvas.drawBitmap(old, 0, 0, null);
        }
        // work is not copied over, because applyStroke rebuilds it from drawing on every event.
        work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        workCanvas = new Canvas(work);
        stampBrush.setStampBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        // Any stroke in progress is dropped, because the work bitmap that held it has just been
        // replaced.
        currentBrush = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing != null) {
            // During a stroke, work already contains the drawing plus the stroke, so only one
            // bitmap is drawn.
            canvas.drawBitmap(currentBrush == null ? drawing : work, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch) {
            // Returning false leaves the event to the views beneath this one.
            return false;
        }
        if (!drawingEnabled || drawing == null) {
            // Consumed but ignored, so touches do not pass through to lower views while drawing is
            // off.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush is chosen at finger down only, so picking another index mid-stroke
                // takes effect on the next stroke.
                BrushParams params = brushStore.getBrush(getBrushSettings().getCurrentIndex());
                currentBrush = params instanceof StampBrushParams ? stampBrush : pathBrush;
                currentBrush.setBrush(params);
                applyStroke(StrokeData.ACTION_DOWN, new float[]{event.getX(), event.getY()}, 2);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no accepted down, for example one that began while drawing was off,
                // is ignored.
                if (currentBrush != null) {
                    // Batched historical samples come first, oldest to newest, followed by the
                    // current position, so the brush sees every sampled point. Example: 3
                    // historical samples give 8 floats.
                    int count = event.getHistorySize();
                    float[] points = new float[(count + 1) * 2];
                    for (int i = 0; i < count; i++) {
                        points[i * 2] = event.getHistoricalX(i);
                        points[i * 2 + 1] = event.getHistoricalY(i);
                    }
                    points[count * 2] = event.getX();
                    points[count * 2 + 1] = event.getY();
                    applyStroke(StrokeData.ACTION_MOVE, points, points.length);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentBrush != null) {
                    applyStroke(StrokeData.ACTION_UP, new float[]{event.getX(), event.getY()}, 2);
                    // work now holds drawing plus the whole stroke. The swap makes it the finished
                    // drawing, and the old drawing becomes scratch for the next applyStroke to
                    // clear.
                    Bitmap finished = work;
                    work = drawing;
                    drawing = finished;
                    Canvas finishedCanvas = workCanvas;
                    workCanvas = drawingCanvas;
                    drawingCanvas = finishedCanvas;
                    // Cleared before the listener runs, so onDraw and the listener both see the
                    // new finished drawing.
                    currentBrush = null;
                    if (onDrawListener != null) {
                        onDrawListener.onDraw();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Feeds the event to the brush and redraws the finished drawing plus the stroke into work. */
    private void applyStroke(int action, float[] points, int size) {
        currentBrush.applyStroke(new StrokeData(action, points, size));
        // work still holds the previous frame. CLEAR empties it first, because drawing the bitmap
        // with source-over would leave old stroke pixels showing through transparent areas.
        workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(drawing, 0, 0, null);
        currentBrush.draw(workCanvas);
        invalidate();
    }
}
