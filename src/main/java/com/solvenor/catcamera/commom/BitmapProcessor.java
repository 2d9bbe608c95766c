/*
 * Gives the editors one shared helper, made on the first getInstance call, that reads the display
 * size for load limits and scales previews. It also turns a bitmap by a Matrix that the caller
 * keeps. flip and rotate each add one step to that matrix and redraw the source through all of it,
 * so the caller must pass the same untransformed source and the same matrix every time.
 */
package com.solvenor.catcamera.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen-sized bitmap work for the editors: the screen and maximum image sizes, thumbnails, and
 * flips and rotations recorded in a Matrix.
 */
public class BitmapProcessor {

    private static BitmapProcessor instance;

    private final Context context;

    private BitmapProcessor(Context context) {
        // The application context is kept, so the shared instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static BitmapProcessor getInstance(Context context) {
        // Only the first caller's context is used; the argument of every later call is ignored.
        if (instance == null) {
            instance = new BitmapProcessor(context);
        }
        return instance;
    }

    /** The screen size in pixels. */
    public Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The largest size an edited image is loaded at: the screen's longer side both ways. */
    public Point getMaxImageSize() {
        Point screen = getScreenSize();
        // Example: a 1080 × 2400 screen gives 2400 × 2400.
        int side = Math.max(screen.x, screen.y);
        return new Point(side, side);
    }

    /** A copy whose longer side is EditorConstants.DEFAULT_IMAGE_SIZE, for filter previews. */
    public Bitmap createThumbnail(Bitmap source) {
        // Example: a 1000 × 500 source gives scale 128 / 1000 = 0.128, so the thumbnail is 128 ×
        // 64.
        float scale = (float) EditorConstants.DEFAULT_IMAGE_SIZE / Math.max(source.getWidth(), source.getHeight());
        // The floor of 1 keeps a very thin image valid: a 2000 × 3 source would otherwise round
        // its short side to 0.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Adds a horizontal (or, if vertical, a vertical) mirror to the matrix and returns the source
     * drawn through the whole matrix.
     */
    public Bitmap flip(Bitmap source, boolean vertical, Matrix matrix) {
        if (vertical) {
            // postScale puts the mirror after the steps already in the matrix, so earlier flips
            // and turns keep their order.
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }
        return transform(source, matrix);
    }

    /** Adds a quarter turn clockwise to the matrix and returns the source drawn through it. */
    public Bitmap rotate(Bitmap source, Matrix matrix) {
        matrix.postRotate(90);
        return transform(source, matrix);
    }

    private Bitmap transform(Bitmap source, Matrix matrix) {
        // The whole source is drawn through the matrix with filtering on. The new bitmap is sized
        // to the transformed bounds, so a quarter turn swaps width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
