// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): told when the user's pinch changes the zoom.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    /** scaleFactor is the zoom now in effect (1 = fitted); (focusX, focusY) is the pinch centre in view pixels. */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
