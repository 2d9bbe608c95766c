/*
 * Draws a checkerboard: a white fill, then grey squares on every other cell, shifted by one cell
 * on alternate rows.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The checkerboard shown behind transparent pixels.
 */
public class PlaceholderBitmaps {

    /**
     * A width by height checkerboard of white and light grey squares of cell pixels.
     */
    public static Bitmap create(int width, int height, int cell) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint grey = new Paint();
        grey.setColor(Color.LTGRAY);
        for (int y = 0; y < height; y += cell) {
            // Even rows start at x = 0 and odd rows at x = cell, stepping two cells at a time.
            // Example with cell 10: row y = 10 starts at (10 / 10) % 2 * 10 = 10, giving grey at x
            // = 10, 30, 50 and so on. Cells past the edge are clipped.
            for (int x = (y / cell) % 2 * cell; x < width; x += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, grey);
            }
        }
        return bitmap;
    }
}
