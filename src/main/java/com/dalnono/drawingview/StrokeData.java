/*
 * Carries one stroke event from the views to a brush: an action code and a float array of x,y
 * pairs, of which only the first size floats count. This lets callers pass a buffer larger than
 * the data. The array reference is stored as given in a public non-final field, so the caller and
 * the brush share it.
 */
package com.dalnono.drawingview;

/**
 * One touch event of a stroke as the brushes read it: the x,y pairs it carries and what it does
 * to the stroke.
 */
public class StrokeData {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    /** x,y pairs; only the first getSize() floats are used. */
    public float[] points;
    private final int action;
    private final int size;

    public StrokeData(int action, float[] points, int size) {
        this.action = action;
        this.points = points;
        this.size = size;
    }

    /** 0 starts a stroke, 1 ends it, 2 continues it (the MotionEvent values). */
    public int getAction() {
        return action;
    }

    /** The number of floats used in points. */
    public int getSize() {
        return size;
    }
}
