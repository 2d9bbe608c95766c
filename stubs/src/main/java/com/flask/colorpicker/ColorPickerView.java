// Stand-in for the colour picker library (com.flask.colorpicker): the swatch grid shown in the picker dialog.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square grid of density x density swatches. Each column but the last is one hue, running
 * from a pale tint at the top through the pure hue to a dark shade at the bottom; the last
 * column runs from white to black. Touching a swatch selects it; the selected one is ringed.
 */
public class ColorPickerView extends View {

    /**
     * Only FLOWER exists in this stub; the library's enum also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE wheelType;
    private int density;
    private int[] colors;
    private int selectedColor;

    public ColorPickerView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        colors = new int[density * density];
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < density; row++) {
                colors[row * density + column] = swatch(column, row);
            }
        }
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Every colour the grid offers, row by row. */
    public Integer[] getAllColors() {
        Integer[] all = new Integer[colors.length];
        for (int i = 0; i < colors.length; i++) {
            all[i] = colors[i];
        }
        return all;
    }

    private int swatch(int column, int row) {
        if (column == density - 1) {
            float value = 1f - row / (float) (density - 1);
            return Color.HSVToColor(new float[]{0f, 0f, value});
        }
        float hue = 360f * column / (density - 1);
        float depth = (row + 1) / (float) (density + 1);
        float saturation = depth <= 0.5f ? depth * 2f : 1f;
        float value = depth <= 0.5f ? 1f : 2f * (1f - depth);
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) density;
        float gap = cell * 0.08f;
        // FLOWER here only rounds each grid cell into a circle, while the library draws its
        // swatches as a wheel.
        float corner = wheelType == WHEEL_TYPE.FLOWER ? cell / 2f : 0f;
        for (int i = 0; i < colors.length; i++) {
            float left = (i % density) * cell;
            float top = (i / density) * cell;
            fillPaint.setColor(colors[i]);
            canvas.drawRoundRect(left + gap, top + gap, left + cell - gap, top + cell - gap, corner, corner, fillPaint);
            if (colors[i] == selectedColor) {
                ringPaint.setColor(Color.luminance(colors[i]) > 0.5f ? Color.BLACK : Color.WHITE);
                canvas.drawRoundRect(left + 2 * gap, top + 2 * gap, left + cell - 2 * gap, top + cell - 2 * gap, corner, corner, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = getWidth() / (float) density;
        int column = Math.min(density - 1, Math.max(0, (int) (event.getX() / cell)));
        int row = Math.min(density - 1, Math.max(0, (int) (event.getY() / cell)));
        setSelectedColor(colors[row * density + column]);
        return true;
    }
}
