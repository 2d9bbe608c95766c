/*
 * Horizontal scrolling toolbar with four transform items: crop, flip horizontal, flip vertical and
 * rotate. Construction inflates the layout into this view and wires each item, found by id, to a
 * handler that calls a public request method. Every request method sends one TransformType to a
 * single callback on the optional listener. The receiver therefore switches on the type rather
 * than implementing one method per item, and this class keeps no state.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;

import transform.TransformType;

public class TransformToolsView extends HorizontalScrollView {
    /**
     * Receives one call per click or per request method call, carrying the matching TransformType.
     */
    public interface OnTransformToolsViewClickListener {
        void onTransformRequested(@NonNull TransformType type);
    }


    // data
    @Nullable
    private OnTransformToolsViewClickListener listener;

    /**
     * Each constructor calls init itself, so inflation and wiring happen on every creation path.
     */
    public TransformToolsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TransformToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransformToolsView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        View.inflate(context, AppResources.LayoutIds.transformToolsLayout, this);
        bindClicks();
    }

    private void onCropClick(@NonNull View v) {
        requestCrop();
    }

    private void onFlipHorClick(@NonNull View v) {
        requestFlipHorizontal();
    }

    private void onFlipVerClick(@NonNull View v) {
        requestFlipVertical();
    }

    private void onRotateClick(@NonNull View v) {
        requestRotate();
    }

    /**
     * Runs after inflation, and each id must be in the layout, because findViewById returns null
     * for a missing one and setOnClickListener would then throw. Rotate is looked up by its own
     * rotateTransformItem id.
     */
    private void bindClicks() {
        findViewById(AppResources.ViewIds.cropItem).setOnClickListener(this::onCropClick);
        findViewById(AppResources.ViewIds.flipHorItem).setOnClickListener(this::onFlipHorClick);
        findViewById(AppResources.ViewIds.flipVerItem).setOnClickListener(this::onFlipVerClick);
        findViewById(AppResources.ViewIds.rotateTransformItem).setOnClickListener(this::onRotateClick);
    }

    /**
     * Public so code can trigger a transform without a click. It does nothing while no listener is
     * set.
     */
    public void requestCrop() {
        if (listener != null) {
            listener.onTransformRequested(TransformType.CROP);
        }
    }

    public void requestFlipHorizontal() {
        if (listener != null) {
            listener.onTransformRequested(TransformType.FLIP_HORIZONTAL);
        }
    }

    public void requestFlipVertical() {
        if (listener != null) {
            listener.onTransformRequested(TransformType.FLIP_VERTICAL);
        }
    }

    public void requestRotate() {
        if (listener != null) {
            listener.onTransformRequested(TransformType.ROTATE);
        }
    }

    public void setOnTransformToolsViewClickListener(@Nullable OnTransformToolsViewClickListener
                                                             listener) {
        this.listener = listener;
    }


}
