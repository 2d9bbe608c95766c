// Stand-in for the sticker view library (com.xiaopo.flying.sticker): what a corner icon does when touched.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** The view calls these for the touch that started on the icon. */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    /** Called once when the finger leaves the icon's touch: the place for one-shot actions. */
    void onActionUp(StickerView stickerView, MotionEvent event);
}
