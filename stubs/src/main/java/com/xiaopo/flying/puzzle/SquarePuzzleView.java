// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): a puzzle view that measures square.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.util.AttributeSet;

/** A {@link PuzzleView} as high as it is wide: the shorter measured side, or the one that is not 0. */
public class SquarePuzzleView extends PuzzleView {

    public SquarePuzzleView(Context context) {
        super(context);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side = width == 0 ? height : height == 0 ? width : Math.min(width, height);
        setMeasuredDimension(side, side);
    }
}
