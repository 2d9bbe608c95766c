/*
 * Makes mirrored copies of a bitmap: both public methods pass a scale of -1 on one axis to flip,
 * which builds a Matrix and has Bitmap.createBitmap draw the whole source into a new bitmap.
 */
package com.solvenor.catcamera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrored copies of a bitmap; the source is left as it is.
 */
public class BitmapFilters {

    public static Bitmap flipHorizontal(Bitmap source) {
        return flip(source, -1, 1);
    }

    public static Bitmap flipVertical(Bitmap source) {
        return flip(source, 1, -1);
    }

    /**
     * The crop region is the full source, so the result keeps the source's width and height, and
     * createBitmap shifts the mirrored pixels back into positive coordinates.
     */
    private static Bitmap flip(Bitmap source, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
