/*
 * Horizontal scrolling toolbar for the frame editor. The constructor inflates a layout of nine
 * ItemToolView items into this view and binds each item to a field. Each item's click goes through
 * a private handler to a package-private action method. Each action method first records the
 * chosen ToolType in type and then notifies the optional listener, so a listener that calls
 * getType() from its callback already sees the new value. Share, ads and feedback reset the type
 * to UNKNOWN instead of naming a tool. Public setters show or hide single items so the host can
 * tailor the toolbar.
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

public class FrameToolsView extends HorizontalScrollView {
    /**
     * Callbacks for the nine items, each fired once per click after type has been updated. Share,
     * feedback and ads are requests rather than tool selections, which is why their action methods
     * clear type.
     */
    public interface OnFrameToolsClickListener {
        void onAdsRequested();

        void onDrawSelected();

        void onFeedbackRequested();

        void onFilterSelected();

        void onPhotoFrameSelected();

        void onShareRequested();

        void onStickerSelected();

        void onTextSelected();

        void onBackgroundSelected();
    }

    // views
    private ItemToolView photoFramesView;
    /**
     * Item fields are filled by bindViews during construction and are null before that. The click
     * wiring and every visibility setter dereference them.
     */
    private ItemToolView filterView;
    private ItemToolView backgroundView;
    private ItemToolView stickerView;
    private ItemToolView drawView;
    private ItemToolView textView;
    private ItemToolView shareView;
    private ItemToolView feedbackView;
    private ItemToolView adsView;



    // data
    @NonNull
    private ToolType type = ToolType.UNKNOWN;
    /**
     * While null, clicks still update type but notify no one. It is replaced wholesale by
     * setOnFrameToolsClickListener.
     */
    @Nullable
    private OnFrameToolsClickListener listener;



    /**
     * The shorter constructors chain down to the three-argument one, with the platform's
     * horizontal scroll view style as default, so init runs once whichever constructor is used.
     */
    public FrameToolsView(@NonNull Context context) {
        this(context, null);
    }

    public FrameToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public FrameToolsView(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must run after bindViews, because each field it touches is null before then and the call
     * would throw. Each item gets its own handler, so one click maps to one callback.
     */
    private void setClickListeners() {
        photoFramesView.setOnClickListener(this::onPhotoFramesClick);
        filterView.setOnClickListener(this::onFilterClick);
        backgroundView.setOnClickListener(this::onBackgroundClick);
        stickerView.setOnClickListener(this::onStickerClick);
        drawView.setOnClickListener(this::onDrawClick);
        textView.setOnClickListener(this::onTextClick);
        shareView.setOnClickListener(this::onShareClick);
        feedbackView.setOnClickListener(this::onFeedbackClick);
        adsView.setOnClickListener(this::onAdsClick);
    }

    private void init(@NonNull Context context) {
        // View.inflate attaches the layout to this view and returns this view as root, so
        // bindViews searches the inflated items inside it. Binding has to precede
        // setClickListeners.
        bindViews(inflate(context, AppResources.LayoutIds.frameToolsLayout, this));
        setClickListeners();
    }

    /**
     * Looks up items by id in the inflated tree. An id missing from the layout leaves its field
     * null, which then makes setClickListeners or the matching visibility setter throw.
     */
    private void bindViews(@NonNull View v) {
        photoFramesView = v.findViewById(AppResources.ViewIds.photoFramesItem);
        filterView = v.findViewById(AppResources.ViewIds.filterItem);
        backgroundView = v.findViewById(AppResources.ViewIds.backgroundItem);
        stickerView = v.findViewById(AppResources.ViewIds.stickerItem);
        drawView = v.findViewById(AppResources.ViewIds.drawItem);
        textView = v.findViewById(AppResources.ViewIds.textItem);
        shareView = v.findViewById(AppResources.ViewIds.shareItem);
        feedbackView = v.findViewById(AppResources.ViewIds.feedbackItem);
        adsView = v.findViewById(AppResources.ViewIds.adsItem);
    }

    /**
     * Click handlers ignore the clicked view and forward to the action method, so the same action
     * can also be triggered from code without a view.
     */
    private void onAdsClick(@NonNull View v) {
        openAds();
    }

    private void onBackgroundClick(@NonNull View v) {
        selectBackground();
    }

    private void onDrawClick(@NonNull View v) {
        selectDraw();
    }

    private void onFeedbackClick(@NonNull View v) {
        openFeedback();
    }

    private void onFilterClick(@NonNull View v) {
        selectFilter();
    }

    private void onPhotoFramesClick(@NonNull View v) {
        selectPhotoFrame();
    }

    private void onShareClick(@NonNull View v) {
        requestShare();
    }

    private void onStickerClick(@NonNull View v) {
        selectSticker();
    }

    private void onTextClick(@NonNull View v) {
        selectText();
    }

    /**
     * Sharing is not a tool, so type goes back to UNKNOWN. For example, after selectSticker then
     * requestShare, getType() returns UNKNOWN.
     */
    void requestShare() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onShareRequested();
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

    /**
     * Last tool chosen by a click or an action method. It is UNKNOWN at start and after share, ads
     * or feedback.
     */
    @NonNull
    public ToolType getType() {
        return type;
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE. GONE frees the item's space in the layout
     * while INVISIBLE keeps it, and invalidate then asks for a redraw.
     */
    public void setAdsVisibility(int visibility) {
        adsView.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundView.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawView.setVisibility(visibility);
        invalidate();
    }


    public void setFeedbackVisibility(int visibility) {
        feedbackView.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Only one listener is held, so a new call replaces the previous one, and passing null
     * detaches it.
     */
    public void setOnFrameToolsClickListener(@Nullable OnFrameToolsClickListener listener) {
        this.listener = listener;
    }

    public void setPhotoFramesVisibility(int visibility) {
        photoFramesView.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareView.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerView.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Like requestShare, clears type to UNKNOWN before notifying.
     */
    void openAds() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onAdsRequested();
        }
    }

    void selectBackground() {
        type = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    void selectDraw() {
        type = ToolType.DRAW_TYPE;
        if (listener != null) {
            listener.onDrawSelected();
        }
    }

    void openFeedback() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onFeedbackRequested();
        }
    }

    void selectFilter() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    void selectPhotoFrame() {
        type = ToolType.PHOTO_FRAME_TYPE;
        if (listener != null) {
            listener.onPhotoFrameSelected();
        }
    }

}
