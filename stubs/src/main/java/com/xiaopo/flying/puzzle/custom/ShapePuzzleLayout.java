// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): base of the fork's shape layouts.
package com.xiaopo.flying.puzzle.custom;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Two areas: area 0 is the whole background, area 1 a shape centred on it. The shape's outline
 * comes from {@link #getShapePath()} in any units; it is scaled, keeping its proportions, into a
 * centred square whose side is the border ratio times the shorter side of the bounds. The view
 * draws a border of the shape padding's width around the shape.
 */
public abstract class ShapePuzzleLayout extends PuzzleLayout {

    private float shapePadding;
    private float borderRatio = 1f;

    /** The shape's outline, in any coordinates. */
    protected abstract Path getShapePath();

    @Override
    protected void layout() {
        Path shape = new Path(getShapePath());
        RectF source = new RectF();
        shape.computeBounds(source);
        float side = Math.min(bounds.width(), bounds.height()) * borderRatio;
        RectF target = new RectF(bounds.centerX() - side / 2, bounds.centerY() - side / 2,
                bounds.centerX() + side / 2, bounds.centerY() + side / 2);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        shape.transform(matrix);
        addShapeArea(shape);
    }

    /** Width of the border drawn around the shape. */
    public void setShapePadding(float shapePadding) {
        this.shapePadding = shapePadding;
    }

    public float getShapePadding() {
        return shapePadding;
    }

    /** Size of the shape, 0 to 1 of the shorter side of the bounds; takes effect on {@link #update()}. */
    public void setBorderRatio(float borderRatio) {
        this.borderRatio = borderRatio;
    }

    /** Lays the areas out again on the current bounds. */
    public void update() {
        setOuterBounds(bounds);
    }
}
