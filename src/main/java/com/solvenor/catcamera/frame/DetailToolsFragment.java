/*
 * Hosts an ImageDetailToolsView with its to-top, zoom-in, zoom-out and rotate buttons hidden, and
 * forwards the view's clicks to the host activity when that activity implements the view's click
 * listener.
 */
package com.solvenor.catcamera.frame;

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

    private ImageDetailToolsView.OnFrameDetailToolsClickListener listener;
    private ImageDetailToolsView toolsView;

    public static DetailToolsFragment newInstance() {
        return new DetailToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            this.listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.layout.fragment_detail_tools, container, false);
        toolsView = rootView.findViewById(AppResources.id.detail_tools_view);
        // onAttach runs before onCreateView, so the listener is already known here; without it
        // this fragment gives the tools view no click listener.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return rootView;
    }
}
