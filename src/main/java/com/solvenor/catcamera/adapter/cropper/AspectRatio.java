/*
 * Holds a crop ratio as two whole numbers that are set once and only read back; toString joins
 * them, so 16 and 9 print as "16:9".
 */
package com.solvenor.catcamera.adapter.cropper;

/**
 * A crop ratio x:y; 0:0 stands for a free crop.
 */
public class AspectRatio {
    private final int ratioX;
    private final int ratioY;

    public AspectRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public int getRatioX() {
        return ratioX;
    }

    public int getRatioY() {
        return ratioY;
    }

    @Override
    public String toString() {
        return ratioX + ":" + ratioY;
    }
}
