/*
 * Horizontal scrolling toolbar for the photo editor with seven items: brush, filter, fit, overlay,
 * sticker, text and transform. Construction inflates the layout into this view, binds the items,
 * and sends each click through a private handler to a package-private action method. Six of these
 * methods store a ToolType in type before notifying the optional listener. Fit instead flips the
 * switched flag, reports the new flag, and swaps the fit item's title and icon to match. type and
 * switched are independent, so toggling fit leaves the selected tool unchanged.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.ToolType;

public class PhotoEditorToolsView extends HorizontalScrollView {
    public interface OnPhotoEditorToolsClickListener {
        void onBrushSelected();

        void onFilterSelected();

        void onFitToggled(boolean value);

        void onOverlaySelected();

        void onStickerSelected();

        void onTextSelected();

        void onTransformSelected();
    }

    // views
    private ItemToolView brushView;
    /**
     * Filled by bindViews during construction. Every setter and the click wiring dereference these
     * fields.
     */
    private ItemToolView filterView;
    private ItemToolView fitView;
    private ItemToolView overlayView;
    private ItemToolView stickerView;
    private ItemToolView textView;
    private ItemToolView transformView;

    // data
    @NonNull
    private ToolType type = ToolType.UNKNOWN;
    /**
     * Optional. While it is null, type and the fit state still change on click.
     */
    @Nullable
    private OnPhotoEditorToolsClickListener listener;
    /**
     * Fit toggle state, false at start. Only toggleFit changes it.
     */
    private boolean switched = false;


    /**
     * Each constructor calls init directly, so every creation path inflates and wires the items.
     */
    public PhotoEditorToolsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PhotoEditorToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoEditorToolsView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // View.inflate attaches the layout to this view and returns it, so bindViews finds the
        // items among its children. setClickListeners must follow.
        bindViews(inflate(context, AppResources.LayoutIds.photoEditorToolsLayout, this));
        setClickListeners();
    }

    /**
     * An id missing from the layout leaves its field null, and setClickListeners then throws.
     */
    private void bindViews(@NonNull View v) {
        fitView = v.findViewById(AppResources.ViewIds.fitItem);
        brushView = v.findViewById(AppResources.ViewIds.brushItem);
        textView = v.findViewById(AppResources.ViewIds.textItem);
        overlayView = v.findViewById(AppResources.ViewIds.overlayItem);
        filterView = v.findViewById(AppResources.ViewIds.filterItem);
        transformView = v.findViewById(AppResources.ViewIds.transformItem);
        stickerView = v.findViewById(AppResources.ViewIds.stickerItem);
    }

    /**
     * Handlers ignore the view and call the action methods, which code can also call directly.
     */
    private void onFitClick(@NonNull View v) {
        toggleFit();
    }

    private void onBrushClick(@NonNull View v) {
        selectBrush();
    }

    private void onTextClick(@NonNull View v) {
        selectText();
    }

    private void onOverlayClick(@NonNull View v) {
        selectOverlay();
    }

    private void onFilterClick(@NonNull View v) {
        selectFilter();
    }

    private void onTransformClick(@NonNull View v) {
        selectTransform();
    }

    private void onStickerClick(@NonNull View v) {
        selectSticker();
    }

    private void setFilterVisibility(int visibility) {
        filterView.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayView.setVisibility(visibility);
        invalidate();
    }

    private void setClickListeners() {
        fitView.setOnClickListener(this::onFitClick);
        brushView.setOnClickListener(this::onBrushClick);
        textView.setOnClickListener(this::onTextClick);
        overlayView.setOnClickListener(this::onOverlayClick);
        filterView.setOnClickListener(this::onFilterClick);
        transformView.setOnClickListener(this::onTransformClick);
        stickerView.setOnClickListener(this::onStickerClick);
    }

    /**
     * Last tool picked. It stays UNKNOWN until a tool other than fit is chosen and is never reset
     * in this class.
     */
    @NonNull
    public ToolType getType() {
        return type;
    }

    void selectBrush() {
        type = ToolType.BRUSH_TYPE;
        if (listener != null) {
            listener.onBrushSelected();
        }
    }

    void selectFilter() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    /**
     * Flips the flag, tells the listener the new value, then updates the item's look, so the
     * listener runs before the title and icon change. For example, the first call moves switched
     * from false to true, the listener gets true, and the item shows the toggled title and icon. A
     * second call reports false and restores the defaults.
     */
    void toggleFit() {
        switched = !switched;
        if (listener != null) {
            listener.onFitToggled(switched);
        }

        if (switched) {
            fitView.setTitle(getContext().getResources().getString(AppResources.StringIds.fitToggledTitle));
            fitView.setSrc(AppResources.DrawableIds.fitToggledIcon);
        } else {
            fitView.setTitle(getContext().getResources().getString(AppResources.StringIds.fitDefaultTitle));
            fitView.setSrc(AppResources.DrawableIds.fitDefaultIcon);
        }
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE, and invalidate then asks for a redraw of this
     * view.
     */
    public void setBrushVisibility(int visibility) {
        brushView.setVisibility(visibility);
        invalidate();
    }

    public void setFitVisibility(int visibility) {
        fitView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Holds one listener at a time, and null detaches it.
     */
    public void setOnPhotoEditorToolsClickListener(@Nullable OnPhotoEditorToolsClickListener
                                                           listener) {
        this.listener = listener;
    }

    public void setStickerVisibility(int visibility) {
        stickerView.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
        invalidate();
    }

    public void setTransformVisibility(int visibility) {
        transformView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Sets OVERLAY_TYPE before notifying, so getType() inside the callback already returns it.
     */
    void selectOverlay() {
        type = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    void selectSticker() {
        type = ToolType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }

    void selectText() {
        type = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    void selectTransform() {
        type = ToolType.TRANSFORM_TYPE;
        if (listener != null) {
            listener.onTransformSelected();
        }
    }


}
