// Stand-in for the puzzle view library (com.xiaopo.flying.puzzle): the collage view that shows a layout's pieces.
package com.xiaopo.flying.puzzle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays a {@link PuzzleLayout} out on the view and shows one {@link PuzzlePiece} per area, in area
 * order. A tap selects a piece (a second tap, or a tap outside every piece, unselects it); when
 * swapping is allowed, dragging a piece onto another swaps the two.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceUnselected();

        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private static final float ZOOM_STEP = 1.2f;

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private final RectF viewRect = new RectF();
    private int handlingPosition = -1;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = -1;
    private int dropPosition = -1;
    private boolean dragging;

    private boolean touchEnable = true;
    private boolean canSwap = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private float piecePadding;
    private float pieceRadian;
    private int animateDuration = 300;
    private OnPieceSelectedListener onPieceSelectedListener;

    private final float handleBarHalf;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapeBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shapeBorderDrawable;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        handleBarHalf = 10 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        selectedLinePaint.setStyle(Paint.Style.STROKE);
        selectedLinePaint.setStrokeWidth(3 * density);
        selectedLinePaint.setColor(0xFF99BBFB);
        handleBarPaint.setStyle(Paint.Style.STROKE);
        handleBarPaint.setStrokeWidth(4 * density);
        handleBarPaint.setStrokeCap(Paint.Cap.ROUND);
        handleBarPaint.setColor(0xFF99BBFB);
        shapeBorderPaint.setStyle(Paint.Style.STROKE);
        shapeBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        shapeBorderPaint.setColor(Color.WHITE);
    }

    /** Shows layout with no pieces; add them with {@link #addPiece} or {@link #addPieces}. */
    public void setPuzzleLayout(PuzzleLayout layout) {
        puzzleLayout = layout;
        for (PuzzlePiece piece : pieces) {
            if (piece.animator != null) {
                piece.animator.cancel();
            }
        }
        pieces.clear();
        handlingPosition = -1;
        invalidate();
    }

    /** Puts bitmap in the next empty area; does nothing when every area has a piece. */
    public void addPiece(Bitmap bitmap) {
        if (pieces.size() >= puzzleLayout.getAreaCount()) {
            return;
        }
        pieces.add(new PuzzlePiece(bitmap));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** Replaces the handling piece's bitmap and drops its rotation, flips and zoom. path is not used. */
    public void replace(Bitmap bitmap, String path) {
        if (handlingPosition < 0) {
            return;
        }
        pieces.get(handlingPosition).reset(bitmap);
        invalidate();
    }

    /** Replaces the bitmap of the piece at position, keeping its rotation, flips and zoom. */
    public void replace(Bitmap bitmap, int position) {
        pieces.get(position).bitmap = bitmap;
        invalidate();
    }

    /** Lays the layout out again on the view (after its areas changed) and redraws. */
    public void refresh() {
        if (puzzleLayout != null && !viewRect.isEmpty()) {
            puzzleLayout.setOuterBounds(viewRect);
        }
        invalidate();
    }

    /** Unselects the handling piece without telling the listener. */
    public void clearHandling() {
        handlingPosition = -1;
        invalidate();
    }

    public int getHandlingPiecePosition() {
        return handlingPosition;
    }

    public void flipHorizontally() {
        if (handlingPosition < 0) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        piece.flipHorizontally = !piece.flipHorizontally;
        invalidate();
    }

    public void flipVertically() {
        if (handlingPosition < 0) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        piece.flipVertically = !piece.flipVertically;
        invalidate();
    }

    public void rotate(float degrees) {
        if (handlingPosition < 0) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        animateTo(piece, piece.rotation + degrees, piece.zoom);
    }

    public void zoomIn() {
        if (handlingPosition < 0) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        animateTo(piece, piece.rotation, piece.zoom * ZOOM_STEP);
    }

    /** Zooms out, but never below filling the area. */
    public void zoomOut() {
        if (handlingPosition < 0) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        animateTo(piece, piece.rotation, Math.max(1f, piece.zoom / ZOOM_STEP));
    }

    private void animateTo(PuzzlePiece piece, float rotation, float zoom) {
        if (piece.animator != null) {
            piece.animator.cancel();
        }
        piece.rotation = rotation;
        piece.zoom = zoom;
        float fromRotation = piece.shownRotation;
        float fromZoom = piece.shownZoom;
        piece.animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animateDuration);
        piece.animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            piece.shownRotation = fromRotation + (rotation - fromRotation) * f;
            piece.shownZoom = fromZoom + (zoom - fromZoom) * f;
            invalidate();
        });
        piece.animator.start();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setCanSwap(boolean canSwap) {
        this.canSwap = canSwap;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    /** Gap between each piece and the edges of its area. */
    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    /** Corner radius of the pieces. */
    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedLinePaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handleBarPaint.setColor(color);
        invalidate();
    }

    /** Duration in ms of the rotate and zoom animations. */
    public void setAnimateDuration(int duration) {
        animateDuration = duration;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }

    /** Width of the border around the shape of a {@link ShapePuzzleLayout}. */
    public void setShapePadding(float padding) {
        if (puzzleLayout instanceof ShapePuzzleLayout) {
            ((ShapePuzzleLayout) puzzleLayout).setShapePadding(padding);
            invalidate();
        }
    }

    /** Paints the shape border in color (replacing a border drawable). */
    public void setShapeBorderColor(int color) {
        shapeBorderDrawable = null;
        shapeBorderPaint.setColor(color);
        invalidate();
    }

    /** Fills the shape border with drawable, stretched over the view (replacing the colour). */
    public void setShapeBorderBitmap(Drawable drawable) {
        shapeBorderDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    /** The layout may be shared with another view, so it is laid out on this one before use. */
    private void layOutOnView() {
        if (!viewRect.isEmpty() && !puzzleLayout.bounds.equals(viewRect)) {
            puzzleLayout.setOuterBounds(viewRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        layOutOnView();
        int count = puzzleLayout.getAreaCount();
        for (int i = 0; i < count; i++) {
            Area area = puzzleLayout.getArea(i);
            Path path = area.getPath(piecePadding, pieceRadian);
            if (area.shape != null && puzzleLayout instanceof ShapePuzzleLayout) {
                drawShapeBorder(canvas, path, ((ShapePuzzleLayout) puzzleLayout).getShapePadding());
            }
            if (i < pieces.size()) {
                PuzzlePiece piece = pieces.get(i);
                RectF box = new RectF();
                path.computeBounds(box);
                canvas.save();
                canvas.clipPath(path);
                canvas.drawBitmap(piece.bitmap, piece.getMatrix(box), bitmapPaint);
                canvas.restore();
            }
            if (needDrawLine) {
                canvas.drawPath(path, linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(puzzleLayout.bounds, linePaint);
        }
        if (handlingPosition >= 0) {
            drawSelected(canvas, handlingPosition, true);
        }
        if (dropPosition >= 0) {
            drawSelected(canvas, dropPosition, false);
        }
    }

    private void drawShapeBorder(Canvas canvas, Path shape, float padding) {
        if (padding <= 0) {
            return;
        }
        shapeBorderPaint.setStrokeWidth(padding * 2);
        if (shapeBorderDrawable == null) {
            canvas.drawPath(shape, shapeBorderPaint);
            return;
        }
        Path border = new Path();
        shapeBorderPaint.getFillPath(shape, border);
        canvas.save();
        canvas.clipPath(border);
        shapeBorderDrawable.setBounds((int) viewRect.left, (int) viewRect.top, (int) viewRect.right, (int) viewRect.bottom);
        shapeBorderDrawable.draw(canvas);
        canvas.restore();
    }

    /** Outlines the area at position; with handle bars, also marks the middle of each edge. */
    private void drawSelected(Canvas canvas, int position, boolean handleBars) {
        Area area = puzzleLayout.getArea(position);
        canvas.drawPath(area.getPath(piecePadding, pieceRadian), selectedLinePaint);
        if (!handleBars || area.points == null) {
            return;
        }
        List<PointF> points = area.insetPoints(piecePadding);
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
            float half = Math.min(length / 4, handleBarHalf);
            float dx = (b.x - a.x) / length * half;
            float dy = (b.y - a.y) / length * half;
            float mx = (a.x + b.x) / 2;
            float my = (a.y + b.y) / 2;
            canvas.drawLine(mx - dx, my - dy, mx + dx, my + dy, handleBarPaint);
        }
    }

    /**
     * Touch here only selects a piece with a tap and swaps two pieces with a drag. The public
     * PuzzleView also lets one finger move a piece within its area and two fingers zoom it. It
     * also lets a drag on a selected piece's handle bars move that line, resizing the areas on
     * both sides. This stub does none of that, so the handle bars from drawSelected are only
     * drawn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layOutOnView();
                downX = x;
                downY = y;
                downPosition = findPiece(x, y);
                dragging = false;
                dropPosition = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canSwap && downPosition >= 0 && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int target = findPiece(x, y);
                    dropPosition = target == downPosition ? -1 : target;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dropPosition >= 0) {
                        Collections.swap(pieces, downPosition, dropPosition);
                        select(dropPosition);
                    }
                } else {
                    performClick();
                    tap(downPosition);
                }
                dragging = false;
                dropPosition = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dropPosition = -1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(int position) {
        if (position >= 0 && position != handlingPosition) {
            select(position);
        } else if (handlingPosition >= 0) {
            handlingPosition = -1;
            if (onPieceSelectedListener != null) {
                onPieceSelectedListener.onPieceUnselected();
            }
        }
    }

    private void select(int position) {
        handlingPosition = position;
        if (onPieceSelectedListener != null) {
            onPieceSelectedListener.onPieceSelected(pieces.get(position), position);
        }
    }

    /** The topmost piece under x, y, or -1. */
    private int findPiece(float x, float y) {
        for (int i = Math.min(pieces.size(), puzzleLayout.getAreaCount()) - 1; i >= 0; i--) {
            if (puzzleLayout.getArea(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
