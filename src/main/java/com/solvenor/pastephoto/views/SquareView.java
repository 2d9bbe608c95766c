package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * This view support to make square shape in both case horizontal and portrait
 */
public class SquareView extends ConstraintLayout {
    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getSize(heightMeasureSpec) < View.MeasureSpec.getSize(widthMeasureSpec)) {
            widthMeasureSpec = heightMeasureSpec;
        }
        // The spec with the smaller size is given for both axes, so children are measured against
        // a square box.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int squareDim = View.MeasureSpec.getSize(widthMeasureSpec);
        // Both measured sides take the chosen spec's size, which overrides whatever size the
        // children asked for.
        setMeasuredDimension(squareDim, squareDim);
    }
}
