// Stand-in for the collage views library (com.thuytrinh.android.collageviews): one card of a CollageView.
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows one bitmap stretched over its bounds. CollageView sizes it, centres it on
 * (relativeX, relativeY) of the collage, and moves, scales and rotates it through the view's
 * translation, scale and rotation.
 */
public class CardView extends ImageView {

    Bitmap bitmap;
    float relativeX;
    float relativeY;

    CardView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    void resetTransform() {
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
        setRotation(0f);
    }
}
