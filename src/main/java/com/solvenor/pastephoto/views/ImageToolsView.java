/*
 * Inflates three tool icons into this layout and sends each tap to one listener, choosing the
 * callback by the tapped view's id. Every constructor runs initialize, which inflates the layout,
 * looks up the three icons and makes this view their shared click handler. Taps are ignored while
 * no listener is set.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.AppResources;

public class ImageToolsView extends ConstraintLayout implements View.OnClickListener {
    private ImageView firstToolView;
    private ImageView secondToolView;
    private ImageView thirdToolView;

    private OnImageToolClickListener listener;

    public ImageToolsView(Context context) {
        super(context);
        initialize(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Passing this as the root attaches the inflated children to this view, so the returned
        // root is this view itself.
        View rootView = View.inflate(context, AppResources.layout.view_image_tools, this);
        setViews(rootView);
        bindClickListeners();
    }

    private void bindClickListeners() {
        firstToolView.setOnClickListener(this);
        secondToolView.setOnClickListener(this);
        thirdToolView.setOnClickListener(this);
    }

    private void setViews(View rootView) {
        firstToolView = rootView.findViewById(AppResources.id.img_tool_first);
        secondToolView = rootView.findViewById(AppResources.id.img_tool_second);
        thirdToolView = rootView.findViewById(AppResources.id.img_tool_third);
    }

    @Override
    public void onClick(View view) {
        // With no listener, taps are ignored.
        if (listener == null) {
            return;
        }
        // A view with any other id does nothing.
        if (view.getId() == AppResources.id.img_tool_first) {
            listener.onFirstToolClick();
        } else if (view.getId() == AppResources.id.img_tool_second) {
            listener.onSecondToolClick();
        } else if (view.getId() == AppResources.id.img_tool_third) {
            listener.onThirdToolClick();
        }
    }

    public void setOnImageToolClickListener(OnImageToolClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageToolClickListener {
        void onFirstToolClick();

        void onSecondToolClick();

        void onThirdToolClick();
    }
}
