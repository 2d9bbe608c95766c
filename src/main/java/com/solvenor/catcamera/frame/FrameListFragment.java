/*
 * Shows one page of frames in a grid, taking the frame list and the column count from its
 * arguments. newInstance stores both in a Bundle, onCreate reads them back, and onCreateView
 * builds a FrameAdapter over that list with a GridLayoutManager. The click listener is the host
 * Context when that Context implements FrameAdapter.OnFrameClickListener. It is picked up in
 * onAttach, before the view exists, so it can be passed to the adapter.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Frame;

import java.util.ArrayList;

public class FrameListFragment extends BaseFragment {

    private static final String FRAME_LIST = "frame_list";
    private static final String SPAN_COUNT = "span_count";

    private ArrayList<Frame> frames;
    private int spanCount;

    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    private FrameAdapter.OnFrameClickListener listener;

    /**
     * The frames travel as a parcelable list so the fragment can be recreated from its arguments
     * alone.
     */
    public static FrameListFragment newInstance(ArrayList<Frame> list, int spanCount) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(FRAME_LIST, list);
        args.putInt(SPAN_COUNT, spanCount);
        FrameListFragment fragment = new FrameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and taps in the grid
        // then do nothing.
        if (context instanceof FrameAdapter.OnFrameClickListener) {
            listener = (FrameAdapter.OnFrameClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            frames = getArguments().getParcelableArrayList(FRAME_LIST);
            // Falls back to three columns when the span count argument is missing.
            spanCount = getArguments().getInt(SPAN_COUNT, 3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.fragment_frame_list, container, false);
        recyclerView = rootView.findViewById(AppResources.ViewIds.recycler_frame_list);
        // The adapter receives the same list reference held in frames, not a copy.
        adapter = new FrameAdapter(getContext(), frames);
        if (listener != null) {
            adapter.setOnFrameClickListener(listener);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return rootView;
    }

    /**
     * Call this only after onCreateView, because that is where adapter is created.
     */
    public void refreshSelection(){
        adapter.notifySelectedChanged();
    }
}
