/*
 * Shows a seek bar for the collage border width and reports each change to the hosting activity.
 * newInstance packs the starting value into the arguments, onCreate reads it back, and
 * onCreateView puts it on the seek bar before wiring the change callback. The host receives values
 * only if it implements OnBorderChangeListener; otherwise moves of the bar are simply not
 * reported.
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

public class BorderFragment extends BaseFragment {

    private static final String BORDER_KEY = "border_key";

    private SeekBar seekBar;
    /**
     * Starting progress taken from the arguments; it stays 0 when there are no arguments or the
     * key is absent.
     */
    private int border;
    private OnBorderChangeListener listener;

    public interface OnBorderChangeListener {
        void onBorderChanged(int value);
    }

    public static BorderFragment newInstance(int border) {

        Bundle bundle = new Bundle();
        bundle.putInt(BORDER_KEY, border);

        BorderFragment fragment = new BorderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context, which is the host activity, is checked, so the listener stays null
        // unless that activity implements the interface.
        if (context instanceof OnBorderChangeListener) {
            listener = (OnBorderChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            border = getArguments().getInt(BORDER_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_border, container, false);
        seekBar = view.findViewById(AppResources.ViewIds.seek_bar_border);
        // Set before the change listener is attached, so the starting value is not sent back to
        // the host.
        seekBar.setProgress(border);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change after this point reaches the host,
                // whether it comes from touch or from code.
                if (null != listener) {
                    listener.onBorderChanged(progress);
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
