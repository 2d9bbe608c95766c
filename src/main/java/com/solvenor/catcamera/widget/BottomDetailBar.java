/*
 * A bottom bar with a title between a left and a right icon, styled from XML attributes, with icon
 * taps forwarded to one listener. Each constructor inflates the layout into this view, binds the
 * child views and reads the styleable attributes. It then applies them and wires the clicks, in
 * that order, since the last two steps use the views bindViews found. Later calls can change the
 * title and the icon visibility.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.solvenor.catcamera.AppResources;

public class BottomDetailBar extends ConstraintLayout {
    /**
     * Fallbacks used when the titleColor or backgroundColor attribute gives no resource id.
     */
    private final static int defaultTitleColor = android.R.color.white;
    private final static int defaultBackgroundColor = android.R.color.black;

    private ConstraintLayout container;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleView;

    private String title;

    /**
     * Resource ids read from attributes; 0 means the attribute was not given.
     */
    private int leftIconResId, rightIconResId, titleColorResId, backgroundColorResId, spareResId;

    /**
     * Each flag defaults to true when its attribute is absent.
     */
    private boolean leftVisible, rightVisible, actionVisible;


    private ConstraintSet constraintSet;
    private LayoutParams leftLayoutParams, rightLayoutParams;

    public BottomDetailBar(Context context) {
        super(context);
        // With null attrs every attribute takes its default: no title, no icon images, white on
        // black.
        init(context, null);
    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Optional; taps with no listener set do nothing.
     */
    private BottomDetailBarListener clickListener;

    private void init(Context context, AttributeSet attrs){
        View layout = inflate(context, AppResources.LayoutIds.view_bottom_detail_bar, this);
        bindViews(layout);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.BottomDetailBar);
        title = a.getString(AppResources.StyleableIds.BottomDetailBar_title);
        leftIconResId = a.getResourceId(AppResources.StyleableIds.BottomDetailBar_leftIcon, 0);
        rightIconResId = a.getResourceId(AppResources.StyleableIds.BottomDetailBar_rightIcon, 0);
        titleColorResId = a.getResourceId(AppResources.StyleableIds.BottomDetailBar_titleColor, 0);
        backgroundColorResId = a.getResourceId(AppResources.StyleableIds.BottomDetailBar_backgroundColor, 0);

        leftVisible = a.getBoolean(AppResources.StyleableIds.BottomDetailBar_leftVisible, true);
        rightVisible = a.getBoolean(AppResources.StyleableIds.BottomDetailBar_rightVisible, true);
        actionVisible = a.getBoolean(AppResources.StyleableIds.BottomDetailBar_actionVisible, true);
        // A failure to recycle is only printed, and setup continues.
        try {
            a.recycle();
        }catch (RuntimeException e){
            e.printStackTrace();
        }

        constraintSet = new ConstraintSet();

        applyAttributes();
        setupClickListeners();
    }


    private void bindViews(View layout){
        leftIcon = layout.findViewById(AppResources.ViewIds.img_left);
        rightIcon = layout.findViewById(AppResources.ViewIds.img_right);
        titleView = layout.findViewById(AppResources.ViewIds.tv_title);
        container = layout.findViewById(AppResources.ViewIds.layout_container);
    }

    private void onLeftClick(View view){
        notifyLeftClick();
    }
    private void onRightClick(View view){
        notifyRightClick();
    }

    private void setupClickListeners(){
        leftIcon.setOnClickListener(this::onLeftClick);
        rightIcon.setOnClickListener(this::onRightClick);
    }

    private void applyAttributes(){
        // First pass: an icon with no resource id is removed from the layout.
        leftIcon.setVisibility(leftIconResId == 0 ? GONE:VISIBLE);
        rightIcon.setVisibility(rightIconResId == 0 ? GONE:VISIBLE);

        // Replacing 0 with a default keeps getColor from being asked for resource id 0.
        titleColorResId = titleColorResId == 0 ? defaultTitleColor : titleColorResId;
        backgroundColorResId = backgroundColorResId == 0 ? defaultBackgroundColor : backgroundColorResId;
        // getColor resolves a color resource id; a non-color id throws
        // Resources.NotFoundException.
        container.setBackgroundColor(getContext().getResources().getColor(backgroundColorResId));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColorResId));
        leftIcon.setImageResource(leftIconResId);
        rightIcon.setImageResource(rightIconResId);

        // These override the first pass, so the final visibility follows leftVisible and
        // rightVisible.
        leftIcon.setVisibility(leftVisible ? VISIBLE:GONE);
        rightIcon.setVisibility(rightVisible ? VISIBLE:GONE);
        // Called only for false; it sets both icons INVISIBLE, which keeps their space, over the
        // values just set.
        if (!actionVisible) setActionVisible(false);
    }

    /**
     * Package-private, so other classes in this package can trigger the same callback as a tap.
     */
    void notifyLeftClick() {
        if(clickListener != null){
            clickListener.onLeftClicked();
        }
    }

    void notifyRightClick() {
        if(clickListener != null){
            clickListener.onRightClicked();
        }
    }

    /**
     * Uses INVISIBLE, so hidden icons keep their space and the title does not shift. It does not
     * change the actionVisible flag.
     */
    public void setIconsVisibility(boolean leftIconVisibility, boolean rightIconVisibility) {
        leftIcon.setVisibility(leftIconVisibility ? VISIBLE: INVISIBLE);
        rightIcon.setVisibility(rightIconVisibility ? VISIBLE : INVISIBLE);
    }

    /**
     * Applies one visibility to both icons and records it in the flag.
     */
    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        leftIcon.setVisibility(actionVisible ? VISIBLE:INVISIBLE);
        rightIcon.setVisibility(actionVisible ? VISIBLE:INVISIBLE);
    }

    public void setOnBottomDetailBarClickListener(BottomDetailBarListener listener) {
        this.clickListener = listener;
    }

    /**
     * resId must name a string resource, or getString throws Resources.NotFoundException.
     */
    public void setTitle(int resId) {
        this.title = getContext().getResources().getString(resId);
        titleView.setText(this.title);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public interface BottomDetailBarListener {
        void onLeftClicked();
        void onRightClicked();
    }
}
