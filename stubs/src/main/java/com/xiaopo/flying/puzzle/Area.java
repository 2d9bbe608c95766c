// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): one area of a layout.
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * An area is either a convex polygon (made by straight or slanted cuts of the outer rectangle,
 * points in clockwise screen order) or a fixed shape outline.
 */
class Area {
    final List<PointF> points;
    final Path shape;

    Area(List<PointF> points) {
        this.points = points;
        this.shape = null;
    }

    Area(Path shape) {
        this.points = null;
        this.shape = shape;
    }

    static Area of(RectF rect) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(rect.left, rect.top));
        points.add(new PointF(rect.right, rect.top));
        points.add(new PointF(rect.right, rect.bottom));
        points.add(new PointF(rect.left, rect.bottom));
        return new Area(points);
    }

    RectF getBounds() {
        RectF bounds = new RectF();
        if (shape != null) {
            shape.computeBounds(bounds);
            return bounds;
        }
        bounds.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            bounds.union(p.x, p.y);
        }
        return bounds;
    }

    boolean contains(float x, float y) {
        if (shape != null) {
            RectF b = getBounds();
            Region region = new Region();
            region.setPath(shape, new Region((int) Math.floor(b.left), (int) Math.floor(b.top),
                    (int) Math.ceil(b.right), (int) Math.ceil(b.bottom)));
            return region.contains((int) x, (int) y);
        }
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            if ((b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The polygon moved inwards by padding on every edge; a shape outline is returned as is. */
    List<PointF> insetPoints(float padding) {
        if (padding == 0) {
            return points;
        }
        int n = points.size();
        List<PointF> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PointF prev = points.get((i + n - 1) % n);
            PointF cur = points.get(i);
            PointF next = points.get((i + 1) % n);
            result.add(intersect(offset(prev, cur, padding), offset(cur, next, padding)));
        }
        return result;
    }

    /** The outline to clip a piece to, padded and with rounded corners. */
    Path getPath(float padding, float radius) {
        if (shape != null) {
            return new Path(shape);
        }
        List<PointF> inset = insetPoints(padding);
        int n = inset.size();
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            PointF prev = inset.get((i + n - 1) % n);
            PointF cur = inset.get(i);
            PointF next = inset.get((i + 1) % n);
            float r = Math.min(radius, Math.min(distance(prev, cur), distance(cur, next)) / 2);
            PointF in = towards(cur, prev, r);
            PointF out = towards(cur, next, r);
            if (i == 0) {
                path.moveTo(in.x, in.y);
            } else {
                path.lineTo(in.x, in.y);
            }
            path.quadTo(cur.x, cur.y, out.x, out.y);
        }
        path.close();
        return path;
    }

    /** The edge a->b moved inwards by d, as {point, direction}. */
    private static PointF[] offset(PointF a, PointF b, float d) {
        float length = distance(a, b);
        float dx = (b.x - a.x) / length;
        float dy = (b.y - a.y) / length;
        return new PointF[]{new PointF(a.x - dy * d, a.y + dx * d), new PointF(dx, dy)};
    }

    private static PointF intersect(PointF[] l1, PointF[] l2) {
        float cross = l1[1].x * l2[1].y - l1[1].y * l2[1].x;
        if (Math.abs(cross) < 1e-6f) {
            return l2[0];
        }
        float t = ((l2[0].x - l1[0].x) * l2[1].y - (l2[0].y - l1[0].y) * l2[1].x) / cross;
        return new PointF(l1[0].x + l1[1].x * t, l1[0].y + l1[1].y * t);
    }

    private static PointF towards(PointF from, PointF to, float length) {
        float d = distance(from, to);
        if (d == 0) {
            return new PointF(from.x, from.y);
        }
        return new PointF(from.x + (to.x - from.x) * length / d, from.y + (to.y - from.y) * length / d);
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }
}
