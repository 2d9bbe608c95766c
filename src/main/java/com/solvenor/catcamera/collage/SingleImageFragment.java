/*
 * Hosts the image detail toolbar for a collage and hides the buttons that do not apply. The
 * one-image flag travels from newInstance through the arguments to onCreate and is applied when
 * the view is built. Clicks on the tools reach the host activity only when it implements the
 * toolbar's click listener.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.widget.ImageDetailToolsView;

public class SingleImageFragment extends BaseFragment {

    private static final String IS_ONE_IMAGE = "is_one_image";

    private ImageDetailToolsView toolsView;
    private ImageDetailToolsView.OnFrameDetailToolsClickListener listener;
    /**
     * False when the fragment has no arguments.
     */
    private boolean oneImage;

    public static SingleImageFragment newInstance(boolean isOneImage) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ONE_IMAGE, isOneImage);

        SingleImageFragment fragment = new SingleImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            // Only the host activity is checked; any other host leaves listener null.
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            oneImage = getArguments().getBoolean(IS_ONE_IMAGE, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_image_detail_tools, container, false);
        toolsView = view.findViewById(AppResources.ViewIds.image_detail_tools_view);
        // With no host listener, no click listener is set on the toolbar from here.
        if (null != this.listener) {
            toolsView.setOnFrameDetailToolsClickListener(this.listener);
        }

        // The to-top button is hidden in every case.
        toolsView.setToTopVisibility(View.GONE);
        // With a single image, zoom in, zoom out and rotate are hidden as well, leaving only the
        // toolbar's other buttons.
        if (oneImage) {
            toolsView.setZoomInVisibility(View.GONE);
            toolsView.setZoomOutVisibility(View.GONE);
            toolsView.setRotateVisibility(View.GONE);

        }
        return view;
    }
}
