/*
 * Builds a panel with an alpha bar for the photo frame and, in a child container, a dark-styled
 * FrameTabsFragment for picking frames. Alpha changes go straight to the host's
 * TransparencyListener, which onAttach captures; they are dropped if the host lacks it. The tabs
 * are rebuilt with each new view, and refreshList reaches them only while their view is ready.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;

/**
 * Photo frame panel: the frame tabs for picking a frame and an alpha bar (0 to 255) for the frame.
 * The bar starts at the "transparent" argument. Frame picks reach the host activity through
 * FrameListFragment; alpha changes go to it when it implements TransparencyListener.
 */
public class TransparencyFragment extends BaseFragment {

    /**
     * Argument key for the starting alpha, from 0 to 255.
     */
    private static final String TRANSPARENT = "transparent";

    /**
     * Replaced in every onViewCreated call; refreshList uses the latest one.
     */
    private FrameTabsFragment tabsFragment;
    /**
     * Null when the host does not implement TransparencyListener.
     */
    private TransparencyListener listener;

    public interface TransparencyListener {
        void onFrameTransparencyChanged(int alpha);
    }

    public static TransparencyFragment newInstance() {
        return new TransparencyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransparencyListener) {
            listener = (TransparencyListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.fragment_transparency, container, false);
        SeekBar alphaBar = rootView.findViewById(AppResources.ViewIds.seek_frame_alpha);
        // The max is set first so that a starting value above the default max of 100 is not
        // clamped.
        alphaBar.setMax(255);
        // The host sets the arguments before each showing; without them the frame is opaque.
        alphaBar.setProgress(getArguments() != null ? getArguments().getInt(TRANSPARENT, 255) : 255);
        // Attached after setProgress, so the starting value is not reported to the host.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onFrameTransparencyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new tabs fragment each time the panel's view is built.
        tabsFragment = FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_DARK);
        // replace drops any tabs fragment left in the container from an earlier view.
        getChildFragmentManager().beginTransaction()
                .replace(AppResources.ViewIds.frame_tabs_container, tabsFragment)
                .commit();
    }

    /**
     * Redraws the visible frame page, e.g. to clear a lock after a download. Does nothing while
     * the tabs are not shown; they are drawn afresh when the panel opens.
     */
    public void refreshList() {
        if (tabsFragment != null && tabsFragment.isViewReady()) {
            tabsFragment.refreshCurrentTab();
        }
    }
}
