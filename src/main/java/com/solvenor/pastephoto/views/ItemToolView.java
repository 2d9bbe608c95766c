/*
 * Combines a title, an icon and a background colour into one tool item, read from the XML
 * attributes itemTitle, itemSrc and itemBackground. initialize inflates and binds the child views
 * first, then reads the attributes into fields, then applyValues copies those fields into the
 * views. The binding has to come first because applyValues writes into the views. setSrc and
 * setTitle change the icon and title after construction.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.AppResources;

/**
 * Customized item has image and title (paste tool)
 */
public class ItemToolView extends ConstraintLayout {
    private String title;
    private TextView titleView;
    private int srcResId;
    private ImageView iconView;

    private int backgroundColor;
    private ConstraintLayout backgroundView;

    public ItemToolView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        View rootView = View.inflate(context, AppResources.layout.view_item_tool, this);
        setViews(rootView);

        // The code-only constructor passes null attrs, so every attribute falls back to its
        // default: a null title, no icon and a transparent background.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.ItemToolView);
        title = typedArray.getString(AppResources.styleable.ItemToolView_itemTitle);
        // A value of 0 means no itemSrc was given, and applyValues then leaves the layout's own
        // icon in place.
        srcResId = typedArray.getResourceId(AppResources.styleable.ItemToolView_itemSrc, 0);

        backgroundColor = typedArray.getColor(AppResources.styleable.ItemToolView_itemBackground,
                context.getResources().getColor(android.R.color.transparent));
        try {
            // All values are already copied into fields, so recycling here loses nothing.
            typedArray.recycle();
        } catch (RuntimeException exception){
            exception.printStackTrace();
        }
        applyValues();
    }

    private void applyValues(){
        titleView.setText(title);
        if (srcResId != 0){
            iconView.setImageResource(srcResId);
        }
        // The colour goes on the inner background layout, not on this view itself.
        backgroundView.setBackgroundColor(backgroundColor);
    }

    private void setViews(View rootView) {
        titleView = rootView.findViewById(AppResources.id.txt_item_title);
        iconView = rootView.findViewById(AppResources.id.img_item_icon);
        backgroundView = rootView.findViewById(AppResources.id.layout_item_background);
    }

    /**
     * Reads the displayed text rather than the title field, so a null title comes back as an empty
     * string.
     */
    public String getTitleItem(){
        return titleView.getText().toString();
    }

    public void setSrc(int drawableRes){
        // Unlike applyValues, this sets the image even when the id is 0.
        this.srcResId = drawableRes;
        iconView.setImageResource(srcResId);
    }

    public void setTitle(String title){
        this.title = title;
        titleView.setText(title);
    }
}
