// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): a layout of areas cut from a rectangle.
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout. It starts as one area covering the outer bounds; {@link #layout()} then cuts
 * it into areas (straight or slanted lines) or adds a shape area. The view lays it out on its own
 * rectangle; until then it is laid out on a unit square, so the area count is known early.
 */
public abstract class PuzzleLayout {

    protected final RectF bounds = new RectF(0, 0, 1, 1);
    private final List<Area> areas = new ArrayList<>();

    /** Builds the areas inside {@link #bounds}, which starts as one area (index 0). */
    protected abstract void layout();

    public int getAreaCount() {
        if (areas.isEmpty()) {
            setOuterBounds(bounds);
        }
        return areas.size();
    }

    /** Resets the layout to one area covering rect and runs {@link #layout()}. */
    protected void setOuterBounds(RectF rect) {
        bounds.set(rect);
        areas.clear();
        areas.add(Area.of(bounds));
        layout();
    }

    Area getArea(int position) {
        return areas.get(position);
    }

    /** Adds a shape area, an outline in view coordinates, on top of the areas made so far. */
    protected void addShapeArea(Path shape) {
        areas.add(new Area(shape));
    }

    /**
     * Cuts the area at position with a line; the top (or left) part keeps position and the other
     * part follows it. The line crosses the area's bounding box at startRatio of its height (or
     * width) on the left (or top) side and at endRatio on the right (or bottom) side.
     */
    protected void cutArea(int position, Line.Direction direction, float startRatio, float endRatio) {
        Area area = areas.get(position);
        RectF box = area.getBounds();
        List<PointF> first = new ArrayList<>();
        List<PointF> second = new ArrayList<>();
        List<PointF> points = area.points;
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            PointF q = points.get((i + 1) % points.size());
            float sp = side(box, direction, startRatio, endRatio, p);
            float sq = side(box, direction, startRatio, endRatio, q);
            if (sp <= 0) {
                first.add(p);
            }
            if (sp >= 0) {
                second.add(p);
            }
            if ((sp < 0 && sq > 0) || (sp > 0 && sq < 0)) {
                float t = sp / (sp - sq);
                PointF cross = new PointF(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t);
                first.add(cross);
                second.add(cross);
            }
        }
        areas.set(position, new Area(first));
        areas.add(position + 1, new Area(second));
    }

    /** Where p lies against the line: below zero above (or left of) it, above zero below (or right). */
    private static float side(RectF box, Line.Direction direction, float startRatio, float endRatio, PointF p) {
        if (direction == Line.Direction.HORIZONTAL) {
            float start = box.top + box.height() * startRatio;
            float end = box.top + box.height() * endRatio;
            return p.y - (start + (end - start) * (p.x - box.left) / box.width());
        }
        float start = box.left + box.width() * startRatio;
        float end = box.left + box.width() * endRatio;
        return p.x - (start + (end - start) * (p.y - box.top) / box.height());
    }
}
