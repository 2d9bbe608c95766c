// Stand-in for the sticker view library (com.xiaopo.flying.sticker): icon event that scales and rotates the current sticker by dragging.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Dragging the icon scales and turns the sticker about its centre, following the finger. */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.finishZoom();
    }
}
