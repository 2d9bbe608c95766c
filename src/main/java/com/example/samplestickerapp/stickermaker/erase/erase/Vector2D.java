package com.example.samplestickerapp.stickermaker.erase.erase;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * Normalizes both arguments in place, so the caller's vectors change. Returns the difference
     * of their atan2 angles in degrees.
     */
    public static float angleBetween(Vector2D first, Vector2D second) {
        first.normalize();
        second.normalize();
        return (float) ((Math.atan2(second.y, second.x) - Math.atan2(first.y, first.x)) * (180.0 / Math.PI));
    }

    public void normalize() {
        // A zero-length vector divides by zero, and both components become NaN.
        float length = (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
        this.x /= length;
        this.y /= length;
    }
}
