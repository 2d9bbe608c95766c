/*
 * Transform panel that relays each tool tapped in TransformToolsView to the host activity.
 * onAttach keeps the host when it implements TransformListener. onViewCreated registers the
 * fragment as the tools view's click listener, and onTransformRequested passes the requested
 * TransformType on unchanged. Without such a host, the requests are dropped.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.widget.TransformToolsView;
import transform.TransformType;

public class TransformFragment extends BaseFragment implements TransformToolsView.OnTransformToolsViewClickListener {

    private TransformToolsView toolsView;
    /**
     * Package-private, and null when the host does not implement TransformListener.
     */
    TransformListener listener;

    public static TransformFragment newInstance() {
        TransformFragment fragment = new TransformFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransformListener) {
            listener = (TransformListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_transform, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolsView = view.findViewById(AppResources.ViewIds.transformToolsView);
        // Taps reach onTransformRequested only after this registration in onViewCreated.
        toolsView.setOnTransformToolsViewClickListener(this);
    }

    @Override
    public void onTransformRequested(TransformType transformToolsType) {
        if (listener != null) {
            listener.onTransformSelected(transformToolsType);
        }
    }

    public interface TransformListener {
        void onTransformSelected(TransformType transformToolsType);
    }
}
