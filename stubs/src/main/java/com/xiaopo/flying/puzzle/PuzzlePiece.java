// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): a bitmap shown in one area.
package com.xiaopo.flying.puzzle;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A bitmap drawn centre-cropped in its area, then rotated, flipped and zoomed about the area's
 * centre. rotation and zoom are the targets; the shown values follow them by animation.
 */
public class PuzzlePiece {
    Bitmap bitmap;
    boolean flipHorizontally;
    boolean flipVertically;
    float rotation;
    float zoom = 1f;
    float shownRotation;
    float shownZoom = 1f;
    ValueAnimator animator;

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Puts a new bitmap in the piece and drops its rotation, flips and zoom. */
    void reset(Bitmap bitmap) {
        if (animator != null) {
            animator.cancel();
        }
        this.bitmap = bitmap;
        flipHorizontally = false;
        flipVertically = false;
        rotation = 0f;
        zoom = 1f;
        shownRotation = 0f;
        shownZoom = 1f;
    }

    /** Maps the bitmap onto the screen so it covers area, as turned, flipped and zoomed. */
    Matrix getMatrix(RectF area) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(shownRotation);
        RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix turn = new Matrix();
        turn.setRotate(shownRotation);
        turn.mapRect(turned);
        float scale = Math.max(area.width() / turned.width(), area.height() / turned.height()) * shownZoom;
        matrix.postScale(flipHorizontally ? -scale : scale, flipVertically ? -scale : scale);
        matrix.postTranslate(area.centerX(), area.centerY());
        return matrix;
    }
}
