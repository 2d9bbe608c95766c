/*
 * Horizontal scrolling toolbar for free-style editing with eight items. Construction inflates the
 * layout into this view and wires each item's click, found by id, to a handler that calls a
 * package-private select method. Every select method stores the matching ToolType in type before
 * telling the optional listener, so getType() called from a callback already returns the new tool.
 * No item references are kept, so this class offers no per-item visibility setters.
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

public class FreeStyleToolsView extends HorizontalScrollView {
    public interface OnFreeStyleToolsClickListener {
        void onAddMoreSelected();

        void onStickerSelected();

        void onFilterSelected();

        void onTextSelected();

        void onBackgroundSelected();

        void onOverlaySelected();

        void onRatioSelected();

        void onBorderSelected();
    }

    // data
    @NonNull
    private ToolType type = ToolType.UNKNOWN;
    /**
     * Optional receiver of selections. While it is null, clicks still change type.
     */
    @Nullable
    private OnFreeStyleToolsClickListener listener;

    /**
     * Each constructor calls init itself instead of chaining, so every creation path inflates and
     * wires the items once.
     */
    public FreeStyleToolsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FreeStyleToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeStyleToolsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come first, because bindClicks looks up the items among this view's children
     * and would find nothing before the layout is attached.
     */
    private void init(@NonNull Context context) {
        View.inflate(context, AppResources.LayoutIds.freeStyleToolsLayout, this);
        bindClicks();
    }

    private void onAddMoreClick(@NonNull View v) {
        selectAddMore();
    }

    private void onFilterClick(@NonNull View v) {
        selectFilter();
    }

    private void onRatioClick(@NonNull View v) {
        selectRatio();
    }

    private void onOverlayClick(@NonNull View v) {
        selectOverlay();
    }

    private void onBackgroundClick(@NonNull View v) {
        selectBackground();
    }

    private void onStickerClick(@NonNull View v) {
        selectSticker();
    }

    private void onTextClick(@NonNull View v) {
        selectText();
    }

    private void onBorderClick(@NonNull View v) {
        selectBorder();
    }

    /**
     * Each id must exist in the inflated layout. findViewById returns null for a missing id, and
     * the setOnClickListener call would then throw a NullPointerException during construction.
     */
    private void bindClicks() {
        findViewById(AppResources.ViewIds.addMoreItem).setOnClickListener(this::onAddMoreClick);
        findViewById(AppResources.ViewIds.filterItem).setOnClickListener(this::onFilterClick);
        findViewById(AppResources.ViewIds.ratioItem).setOnClickListener(this::onRatioClick);
        findViewById(AppResources.ViewIds.overlayItem).setOnClickListener(this::onOverlayClick);
        findViewById(AppResources.ViewIds.backgroundItem).setOnClickListener(this::onBackgroundClick);
        findViewById(AppResources.ViewIds.stickerItem).setOnClickListener(this::onStickerClick);
        findViewById(AppResources.ViewIds.textItem).setOnClickListener(this::onTextClick);
        findViewById(AppResources.ViewIds.borderItem).setOnClickListener(this::onBorderClick);
    }

    /**
     * Returns the last tool selected, or UNKNOWN if none has been chosen yet. No action in this
     * class resets it.
     */
    @NonNull
    public ToolType getType() {
        return type;
    }

    /**
     * Records ADD_MORE_TYPE, then notifies. For example, clicking add more then filter leaves
     * getType() at FILTER_TYPE.
     */
    void selectAddMore() {
        type = ToolType.ADD_MORE_TYPE;
        if (listener != null) {
            listener.onAddMoreSelected();
        }
    }

    void selectBackground() {
        type = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    /**
     * A single listener is held, so a later call replaces the previous one, and null detaches it.
     */
    public void setOnFreeStyleToolsClickListener(@Nullable OnFreeStyleToolsClickListener listener) {
        this.listener = listener;
    }

    void selectBorder() {
        type = ToolType.BORDER_TYPE;
        if (listener != null) {
            listener.onBorderSelected();
        }
    }

    void selectFilter() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    void selectOverlay() {
        type = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    void selectRatio() {
        type = ToolType.RATIO_TYPE;
        if (listener != null) {
            listener.onRatioSelected();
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


}
