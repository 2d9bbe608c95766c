/*
 * A horizontally scrolling strip of ten collage tool buttons. Each tap records which tool is
 * active and is forwarded to one listener. Constructors inflate the layout, bind the buttons by id
 * and then attach click handlers. Each handler calls a notify method that sets currentType before
 * calling the listener, so getType already reports the new tool inside the callback. Public
 * setters show or hide some buttons.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.ToolType;

public class CollageToolsView extends HorizontalScrollView {

    /**
     * Set by bindViews; an id missing from the layout leaves a field null, and setupClickListeners
     * then throws NullPointerException.
     */
    private ItemToolView backgroundTool;
    private ItemToolView borderTool;
    private ItemToolView cornerTool;
    private ItemToolView filterAllTool;
    private ItemToolView overlayTool;
    private ItemToolView layoutTool;
    private ItemToolView ratioTool;
    private ItemToolView shapeColorTool;
    private ItemToolView stickerTool;
    private ItemToolView textTool;
    /**
     * One listener only; each set call replaces the previous one, and null stops callbacks.
     */
    private CollageToolsListener clickListener;

    /**
     * UNKNOWN until the first tap; nothing resets it afterwards.
     */
    private ToolType currentType = ToolType.UNKNOWN;



    public CollageToolsView(Context context) {
        super(context);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must run after bindViews, because it dereferences every button field.
     */
    private void setupClickListeners(){
        layoutTool.setOnClickListener(this::onLayoutClick);
        // The filter-all button reports onFilterClicked, while the button stored as overlayTool
        // reports onOverlayClicked.
        filterAllTool.setOnClickListener(this::onFilterAllClick);
        overlayTool.setOnClickListener(this::onOverlayClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        shapeColorTool.setOnClickListener(this::onShapeColorClick);
        textTool.setOnClickListener(this::onTextClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        ratioTool.setOnClickListener(this::onRatioClick);
        borderTool.setOnClickListener(this::onBorderClick);
        cornerTool.setOnClickListener(this::onCornerClick);
    }

    /**
     * All constructors share this path; attrs and defStyleAttr are not read here.
     */
    private void init(Context context){
        View layout = inflate(context,  AppResources.LayoutIds.view_collage_tools, this);
        bindViews(layout);
        setupClickListeners();
    }

    private void bindViews(View layout){
        layoutTool = layout.findViewById(AppResources.ViewIds.btn_layout);
        filterAllTool = layout.findViewById(AppResources.ViewIds.btn_filter_all);
        // This field is bound to the btn_filter id; the filter-all button uses btn_filter_all.
        overlayTool = layout.findViewById(AppResources.ViewIds.btn_filter);
        backgroundTool = layout.findViewById(AppResources.ViewIds.btn_background);
        shapeColorTool = layout.findViewById(AppResources.ViewIds.btn_shape_color);
        textTool = layout.findViewById(AppResources.ViewIds.btn_text);
        stickerTool = layout.findViewById(AppResources.ViewIds.btn_sticker);
        ratioTool = layout.findViewById(AppResources.ViewIds.btn_ratio);
        borderTool = layout.findViewById(AppResources.ViewIds.btn_border);
        cornerTool = layout.findViewById(AppResources.ViewIds.btn_corner);
    }

    private void onLayoutClick(View view){
        notifyLayout();
    }

    private void onFilterAllClick(View view){
        notifyFilter();
    }

    private void onOverlayClick(View view){
        notifyOverlay();
    }

    private void onBackgroundClick(View view){
        notifyBackground();
    }

    private void onShapeColorClick(View view){
        notifyShapeColor();
    }

    private void onTextClick(View view){
        notifyText();
    }

    private void onStickerClick(View view){
        notifySticker();
    }

    /**
     * Each visibility setter changes one button and calls invalidate so the strip redraws.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    private void setFilterAllVisibility(int visibility) {
        filterAllTool.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayTool.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    private void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    private void onRatioClick(View view){
        notifyRatio();
    }
    private void onBorderClick(View view){
        notifyBorder();
    }
    private void onCornerClick(View view){
        notifyCorner();
    }

    /**
     * The type is recorded even when no listener is set, so getType tracks taps regardless.
     */
    void notifyLayout(){
        currentType = ToolType.LAYOUT_TYPE;
        if(clickListener != null){
            clickListener.onLayoutClicked();
        }
    }

    void notifyBackground(){
        currentType = ToolType.BACKGROUND_TYPE;
        if(clickListener != null){
            clickListener.onBackgroundClicked();
        }
    }

    void notifyBorder(){
        currentType = ToolType.BORDER_TYPE;
        if(clickListener != null){
            clickListener.onBorderClicked();
        }
    }

    void notifyCorner(){
        currentType = ToolType.CORNER_TYPE;
        if(clickListener != null){
            clickListener.onCornerClicked();
        }
    }

    /**
     * Reached from the filter-all button, so FILTER_TYPE marks filter-all, not the overlay button.
     */
    void notifyFilter(){
        currentType = ToolType.FILTER_TYPE;
        if(clickListener != null){
            clickListener.onFilterClicked();
        }
    }

    /**
     * Reached from the button bound to btn_filter; it records OVERLAY_TYPE.
     */
    void notifyOverlay(){
        currentType = ToolType.OVERLAY_TYPE;
        if(clickListener != null){
            clickListener.onOverlayClicked();
        }
    }

    void notifyRatio(){
        currentType = ToolType.RATIO_TYPE;
        if(clickListener != null){
            clickListener.onRatioClicked();
        }
    }


    /**
     * Same pattern: record the tool, then call back if a listener exists.
     */
    void notifyShapeColor(){
        currentType = ToolType.SHAPE_COLOR_TYPE;
        if(clickListener != null){
            clickListener.onShapeColorClicked();
        }
    }

    void notifySticker(){
        currentType = ToolType.STICKER_TYPE;
        if(clickListener != null){
            clickListener.onStickerClicked();
        }
    }

    void notifyText(){
        currentType = ToolType.TEXT_TYPE;
        if(clickListener != null){
            clickListener.onTextClicked();
        }
    }

    /**
     * Returns the last tapped tool. Hiding that tool's button leaves its type current.
     */
    public ToolType getType() {
        return currentType;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. GONE removes the button from the scroll width, while
     * INVISIBLE keeps its space.
     */
    public void setBorderVisibility(int visibility) {
        borderTool.setVisibility(visibility);
        invalidate();
    }

    public void setCornerVisibility(int visibility) {
        cornerTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Same visibility rules as the other public setters.
     */
    public void setLayoutVisibility(int visibility) {
        layoutTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * The callback runs after currentType is updated for the tapped tool.
     */
    public void setOnCollageToolsClickListener(CollageToolsListener onCollageToolsClickListener) {
        this.clickListener = onCollageToolsClickListener;
    }

    public void setRatioVisibility(int visibility) {
        ratioTool.setVisibility(visibility);
        invalidate();
    }

    public void setShapeColorVisibility(int visibility) {
        shapeColorTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * One callback per button. onFilterClicked comes from the filter-all button and
     * onOverlayClicked from the btn_filter button.
     */
    public interface CollageToolsListener {
        void onFilterClicked();
        void onOverlayClicked();
        void onLayoutClicked();
        void onRatioClicked();
        void onShapeColorClicked();
        void onStickerClicked();
        void onTextClicked();
        void onBackgroundClicked();
        void onBorderClicked();
        void onCornerClicked();
    }
}
