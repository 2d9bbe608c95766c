/*
 * Horizontal scrolling toolbar for actions on a single image: change photo, move to top, effect,
 * crop, both flips, zoom in and out, and rotate. Construction inflates the layout into this view
 * and stores the nine items in fields. Each item's click maps through a private handler to a
 * package-private select method that only forwards to the optional listener. No selection state is
 * kept, so each click is a one-shot command and repeated clicks repeat the callback. Public
 * setters hide or show single items and request a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;

public class ImageDetailToolsView extends HorizontalScrollView {
    /**
     * One callback per item, called once per click or per direct call of the matching select
     * method.
     */
    public interface OnFrameDetailToolsClickListener {
        void onChangePhotoSelected();

        void onToTopSelected();

        void onEffectSelected();

        void onCropSelected();

        void onFlipHorSelected();

        void onFlipVerSelected();

        void onZoomInSelected();

        void onZoomOutSelected();

        void onRotateSelected();
    }

    // views
    private ItemToolView changePhotoView;
    /**
     * Filled by bindViews in the constructor. The setters and the click wiring assume these fields
     * are non-null.
     */
    private ItemToolView toTopView;
    private ItemToolView effectView;
    private ItemToolView cropView;
    private ItemToolView flipHorView;
    private ItemToolView flipVerView;
    private ItemToolView zoomInView;
    private ItemToolView zoomOutView;
    private ItemToolView rotateView;

    // data
    @Nullable
    private OnFrameDetailToolsClickListener listener;


    /**
     * Each constructor calls init directly, so inflation and wiring happen on every creation path.
     */
    public ImageDetailToolsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ImageDetailToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageDetailToolsView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after bindViews, since it dereferences every item field.
     */
    private void setClickListeners() {
        changePhotoView.setOnClickListener(this::onChangePhotoClick);
        toTopView.setOnClickListener(this::onToTopClick);
        effectView.setOnClickListener(this::onEffectClick);
        cropView.setOnClickListener(this::onCropClick);
        flipHorView.setOnClickListener(this::onFlipHorClick);
        flipVerView.setOnClickListener(this::onFlipVerClick);
        zoomInView.setOnClickListener(this::onZoomInClick);
        zoomOutView.setOnClickListener(this::onZoomOutClick);
        rotateView.setOnClickListener(this::onRotateClick);
    }

    private void init(@NonNull Context context) {
        // View.inflate attaches the layout to this view and returns this view, so bindViews
        // searches the freshly added children.
        bindViews(inflate(context, AppResources.LayoutIds.imageDetailToolsLayout, this));
        setClickListeners();
    }

    /**
     * A missing id leaves its field null and makes setClickListeners throw during construction.
     */
    private void bindViews(@NonNull View v) {
        changePhotoView = v.findViewById(AppResources.ViewIds.changePhotoItem);
        toTopView = v.findViewById(AppResources.ViewIds.toTopItem);
        effectView = v.findViewById(AppResources.ViewIds.effectItem);
        cropView = v.findViewById(AppResources.ViewIds.cropItem);
        flipHorView = v.findViewById(AppResources.ViewIds.flipHorItem);
        flipVerView = v.findViewById(AppResources.ViewIds.flipVerItem);
        zoomInView = v.findViewById(AppResources.ViewIds.zoomInItem);
        zoomOutView = v.findViewById(AppResources.ViewIds.zoomOutItem);
        rotateView = v.findViewById(AppResources.ViewIds.rotateItem);
    }

    /**
     * Handlers drop the clicked view, so the select methods can also be triggered from code.
     */
    private void onChangePhotoClick(@NonNull View v) {
        selectChangePhoto();
    }

    private void onToTopClick(@NonNull View v) {
        selectToTop();
    }

    private void onEffectClick(@NonNull View v) {
        selectEffect();
    }

    private void onCropClick(@NonNull View v) {
        selectCrop();
    }

    private void onFlipHorClick(@NonNull View v) {
        selectFlipHor();
    }

    private void onFlipVerClick(@NonNull View v) {
        selectFlipVer();
    }

    private void onZoomInClick(@NonNull View v) {
        selectZoomIn();
    }

    private void onZoomOutClick(@NonNull View v) {
        selectZoomOut();
    }

    private void onRotateClick(@NonNull View v) {
        selectRotate();
    }

    /**
     * Without a listener the call does nothing, since this class has no state to update.
     */
    void selectToTop() {
        if (listener != null) {
            listener.onToTopSelected();
        }
    }

    void selectZoomIn() {
        if (listener != null) {
            listener.onZoomInSelected();
        }
    }

    void selectZoomOut() {
        if (listener != null) {
            listener.onZoomOutSelected();
        }
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE. GONE frees the item's space in the row while
     * INVISIBLE keeps it, and invalidate then asks for a redraw of this view.
     */
    public void setChangePhotoVisibility(int visibility) {
        changePhotoView.setVisibility(visibility);
        invalidate();
    }

    public void setCropVisibility(int visibility) {
        cropView.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerView.setVisibility(visibility);
        invalidate();
    }


    /**
     * Holds one listener, so a new call replaces the old one, and null detaches it.
     */
    public void setOnFrameDetailToolsClickListener(@Nullable OnFrameDetailToolsClickListener
                                                           listener) {
        this.listener = listener;
    }

    public void setRotateVisibility(int visibility) {
        rotateView.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Like the other select methods, a plain forward guarded against a null listener.
     */
    void selectChangePhoto() {
        if (listener != null) {
            listener.onChangePhotoSelected();
        }
    }

    void selectCrop() {
        if (listener != null) {
            listener.onCropSelected();
        }
    }

    void selectEffect() {
        if (listener != null) {
            listener.onEffectSelected();
        }
    }

    void selectFlipHor() {
        if (listener != null) {
            listener.onFlipHorSelected();
        }
    }

    void selectFlipVer() {
        if (listener != null) {
            listener.onFlipVerSelected();
        }
    }

    void selectRotate() {
        if (listener != null) {
            listener.onRotateSelected();
        }
    }



}
