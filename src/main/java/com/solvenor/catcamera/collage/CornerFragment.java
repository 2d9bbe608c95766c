/*
 * Shows a seek bar for the collage corner radius and passes every new value to the hosting
 * activity. newInstance stores the starting value in the arguments, onCreate restores it, and
 * onCreateView applies it to the bar before the change callback is installed. Values are delivered
 * only when the host implements OnCornerChangeListener; with any other host the bar still moves
 * but nobody is told.
 */
package com.solvenor.catcamera.collage;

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

public class CornerFragment extends BaseFragment {

    private static final String CORNER_KEY = "corner_key";

    private SeekBar seekBar;
    /**
     * Initial progress read from the arguments; 0 if there are no arguments or no stored key.
     */
    private int corner;

    private OnCornerChangeListener listener;

    public interface OnCornerChangeListener {
        void onCornerChanged(int value);
    }

    public static CornerFragment newInstance(int corner) {

        Bundle bundle = new Bundle();
        bundle.putInt(CORNER_KEY, corner);

        CornerFragment fragment = new CornerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity context is tested, so a host that does not implement the interface
        // leaves listener null.
        if (context instanceof OnCornerChangeListener) {
            listener = (OnCornerChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            corner = getArguments().getInt(CORNER_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_corner, container, false);
        seekBar = view.findViewById(AppResources.ViewIds.seek_bar_corner);
        // Applied before the callback exists, so this initial value does not trigger
        // onCornerChanged.
        seekBar.setProgress(corner);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser flag is not checked, so both touch and programmatic changes made
                // later are forwarded.
                if (null != listener) {
                    listener.onCornerChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }
}
