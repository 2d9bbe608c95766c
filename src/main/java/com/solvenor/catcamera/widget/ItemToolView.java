/*
 * Compound toolbar item that inflates an icon, a title and a container into itself. It fills them
 * from the ToolItem styleable attributes title, src and backgroundColor given in XML. setSrc and
 * setTitle change the icon and title later, updating both the stored value and the shown view.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.catcamera.AppResources;

public class ItemToolView extends ConstraintLayout {

    /**
     * A value of 0 means no icon. getResourceId returns 0 when src is absent, and applyAttributes
     * then leaves the icon as the layout defined it.
     */
    private int srcResId;
    private int backgroundColor;

    private String title;

    private ConstraintLayout containerView;
    private ImageView iconView;
    private TextView titleView;


    public ItemToolView(Context context) {
        super(context);
        initView(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(@NonNull Context context, AttributeSet attrs) {
        bindViews(inflate(context, AppResources.LayoutIds.itemToolLayout, this));

        // All three values are read from the array before it is recycled, since the array must not
        // be used after recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.ToolItem);


        title = a.getString(AppResources.StyleableIds.title);
        // For src, we only accept resource id
        srcResId = a.getResourceId(AppResources.StyleableIds.src, 0);
        backgroundColor = a.getColor(AppResources.StyleableIds.backgroundColor, 0);


        // Recycling returns the array to the framework's pool. A RuntimeException there is printed
        // rather than aborting construction.
        try {
            a.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Called after bindViews, so titleView, iconView and containerView are already set.
        applyAttributes();
    }

    private void bindViews(@NonNull View v) {
        titleView = v.findViewById(AppResources.ViewIds.toolTitle);
        iconView = v.findViewById(AppResources.ViewIds.toolIcon);
        containerView = v.findViewById(AppResources.ViewIds.toolContainer);
    }

    private void applyAttributes() {
        titleView.setText(title);
        // Skipping 0 avoids looking up a resource that cannot exist. An id that is not found is
        // printed, and the icon keeps its layout default.
        if (srcResId != 0) {
            try {
                iconView.setImageResource(srcResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
        containerView.setBackgroundColor(backgroundColor);
    }

    /**
     * Reads the text back from the view, so the result reflects setTitle as well as the XML title.
     */
    @NonNull
    public String getTitleItem() {
        return titleView.getText().toString();
    }

    /**
     * Stores resId as well, so srcResId always matches the icon that is shown.
     */
    public void setSrc(@DrawableRes int resId) {
        srcResId = resId;
        iconView.setImageResource(resId);
    }

    public void setTitle(@NonNull String s) {
        title = s;
        titleView.setText(s);
    }

}
