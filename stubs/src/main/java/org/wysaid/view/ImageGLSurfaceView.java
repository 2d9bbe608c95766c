// Stand-in for the wysaid GPU filter library (org.wysaid.view): a plain View showing its image through the filter config, no GL.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Shows its bitmap filtered with the current config at the current intensity. The "surface" is
 * ready once the view is attached to a window, and the surface-created callback is called then.
 * Result bitmaps are handed to the callback on the calling thread.
 */
public class ImageGLSurfaceView extends View {

    public enum DisplayMode { DISPLAY_ASPECT_FIT }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private String config = "";
    private float intensity = 1f;
    private DisplayMode displayMode;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    /** The filtered image being shown; null until drawn after a change. */
    private Bitmap shown;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setImageBitmap(Bitmap bmp) {
        image = bmp;
        changed();
    }

    public void setFilterWithConfig(String config) {
        this.config = config;
        changed();
    }

    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
        changed();
    }

    /** Gives the callback a new bitmap: the image, at its own size, through the filter; null without an image. */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        // The callback runs at once on the calling thread here, whereas the library's GL view
        // queues the read onto its GL thread and calls back from there.
        callback.get(image == null ? null : CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity));
    }

    private void changed() {
        shown = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) {
            // Called on the UI thread as soon as the view is attached, unlike the library, which
            // calls back from its GL thread once the GL surface exists.
            surfaceCreatedCallback.surfaceCreated();
        }
    }

    /** Aspect-fit centres the whole image in the view; with no mode set it is drawn at its own size. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        if (shown == null) {
            shown = CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity);
        }
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            drawMatrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(shown, drawMatrix, paint);
        } else {
            canvas.drawBitmap(shown, 0, 0, paint);
        }
    }
}
