// Stand-in for the collage views library (com.thuytrinh.android.collageviews): a FrameLayout of cards moved, scaled and rotated by touch.
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Each card shows its bitmap at the bitmap's own size (shrunk to fit inside this view when it is
 * larger), centred on a point given as a fraction of the view's width and height. One finger drags the touched card; two fingers scale and rotate it.
 * Cards keep the index they were added with, whatever their drawing order.
 */
public class CollageView extends FrameLayout {

    private final List<CardView> cards = new ArrayList<>();
    private final Matrix inverse = new Matrix();
    private final int touchSlop;
    private CollageCallback callback;

    private CardView activeCard;
    private boolean moved;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(CollageCallback callback) {
        this.callback = callback;
    }

    /** Adds a card showing the bitmap, centred at (x, y) as fractions of this view's size. */
    public void addCard(Bitmap bitmap, float x, float y) {
        CardView card = new CardView(getContext());
        card.setBitmap(bitmap);
        card.relativeX = x;
        card.relativeY = y;
        cards.add(card);
        addView(card);
    }

    /** Gives card n a new bitmap, drops its transform and centres it again at (x, y). */
    public void replaceCard(int index, Bitmap bitmap, float x, float y) {
        CardView card = cards.get(index);
        card.setBitmap(bitmap);
        card.resetTransform();
        card.relativeX = x;
        card.relativeY = y;
        card.requestLayout();
    }

    /** Gives card n a new bitmap; its position, scale and rotation stay. */
    public void setCardBitmap(int index, Bitmap bitmap) {
        CardView card = cards.get(index);
        card.setBitmap(bitmap);
        card.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (CardView card : cards) {
            float fit = Math.min(1f, Math.min(width / (float) card.bitmap.getWidth(), height / (float) card.bitmap.getHeight()));
            card.measure(MeasureSpec.makeMeasureSpec(Math.round(card.bitmap.getWidth() * fit), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(card.bitmap.getHeight() * fit), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (CardView card : cards) {
            int cardLeft = Math.round(card.relativeX * getWidth() - card.getMeasuredWidth() / 2f);
            int cardTop = Math.round(card.relativeY * getHeight() - card.getMeasuredHeight() / 2f);
            card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                activeCard = findCardAt(downX, downY);
                if (activeCard != null) {
                    activeCard.bringToFront();
                    callback.onCardSelected(activeCard);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                if (activeCard != null) {
                    startPinch(event, -1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeCard == null) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    pinch(event);
                } else {
                    drag(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (activeCard == null) {
                    break;
                }
                if (event.getPointerCount() > 2) {
                    startPinch(event, event.getActionIndex());
                } else {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (activeCard != null) {
                        callback.onCardClicked(activeCard);
                    } else {
                        callback.onEmptySpaceTapped();
                    }
                }
                activeCard = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                activeCard = null;
                break;
        }
        return true;
    }

    /** The topmost card under (x, y), tested in the card's own rotated and scaled frame. */
    private CardView findCardAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child instanceof CardView)) {
                continue;
            }
            float[] point = {x - child.getLeft(), y - child.getTop()};
            child.getMatrix().invert(inverse);
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] < child.getWidth() && point[1] >= 0 && point[1] < child.getHeight()) {
                return (CardView) child;
            }
        }
        return null;
    }

    private void drag(float x, float y) {
        if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
            return;
        }
        moved = true;
        activeCard.setTranslationX(activeCard.getTranslationX() + x - lastX);
        activeCard.setTranslationY(activeCard.getTranslationY() + y - lastY);
        lastX = x;
        lastY = y;
    }

    /** Takes the pinch baseline from the first two pointers other than the one at skipIndex. */
    private void startPinch(MotionEvent event, int skipIndex) {
        int[] pointers = firstTwoPointers(event, skipIndex);
        float dx = event.getX(pointers[1]) - event.getX(pointers[0]);
        float dy = event.getY(pointers[1]) - event.getY(pointers[0]);
        startDistance = (float) Math.hypot(dx, dy);
        startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        startScale = activeCard.getScaleX();
        startRotation = activeCard.getRotation();
        lastX = (event.getX(pointers[0]) + event.getX(pointers[1])) / 2f;
        lastY = (event.getY(pointers[0]) + event.getY(pointers[1])) / 2f;
    }

    private void pinch(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float scale = startScale * (float) Math.hypot(dx, dy) / startDistance;
        activeCard.setScaleX(scale);
        activeCard.setScaleY(scale);
        activeCard.setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        activeCard.setTranslationX(activeCard.getTranslationX() + midX - lastX);
        activeCard.setTranslationY(activeCard.getTranslationY() + midY - lastY);
        lastX = midX;
        lastY = midY;
    }

    private static int[] firstTwoPointers(MotionEvent event, int skipIndex) {
        int[] pointers = new int[2];
        int found = 0;
        for (int i = 0; found < 2; i++) {
            if (i != skipIndex) {
                pointers[found++] = i;
            }
        }
        return pointers;
    }
}
