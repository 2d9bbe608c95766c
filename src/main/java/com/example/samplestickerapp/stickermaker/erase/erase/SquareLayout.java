/*
 * Relative layout made square by measuring with the width spec in place of the height spec,
 * keeping the size RelativeLayout computes from that.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * This four-argument super constructor exists only from API level 21.
     */
    @TargetApi(21)
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No setMeasuredDimension follows, so the result is square when the width spec is exact
        // but may not be when content decides the size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
