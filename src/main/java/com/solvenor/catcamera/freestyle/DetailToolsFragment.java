/*
 * Hosts an ImageDetailToolsView with its zoom-in, zoom-out and rotate controls hidden. Its clicks
 * go to the host when the attached Context implements OnFrameDetailToolsClickListener. onAttach
 * runs before onCreateView in the fragment lifecycle, so the listener is already known when the
 * view is wired.
 */
package com.solvenor.catcamera.freestyle;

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

public class DetailToolsFragment extends BaseFragment {
    public static DetailToolsFragment newInstance() {
        return new DetailToolsFragment();
    }

    private ImageDetailToolsView toolsView;
    private ImageDetailToolsView.OnFrameDetailToolsClickListener toolsListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            toolsListener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_detail_tools, container, false);
        toolsView = view.findViewById(AppResources.ViewIds.detail_tools_view);
        // If no listener was captured, the tools view is left without a click listener.
        if (toolsListener != null) toolsView.setOnFrameDetailToolsClickListener(toolsListener);

        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }

}
