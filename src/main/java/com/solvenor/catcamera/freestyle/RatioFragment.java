/*
 * Offers a row of aspect-ratio labels plus a default option, colors the chosen label red and the
 * rest white, and tells the host through RatioListener. selectedIndex ties it together.
 * onRatioClicked and selectDefault set it, setSelectedIndex lets a caller preset it, and
 * highlightSelected maps it back to a label when the view is built. The show_full argument, read
 * in onCreate, hides the default label when false. Each tapped ratio is scrolled to the center of
 * the horizontal strip.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;

public class RatioFragment extends BaseFragment {
    /**
     * Bundle key for showFull. When the key is absent, showFull stays true.
     */
    private static final String ARG_SHOW_FULL = "show_full";

    private boolean showFull = true;
    private HorizontalScrollView scrollView;

    private TextView textDefault;
    private TextView text1x1;
    private TextView text4x5;
    private TextView text5x4;
    private TextView text9x16;
    private TextView text16x9;
    private TextView text4x3;
    private TextView text3x4;
    private TextView text2x3;
    private TextView text3x2;
    private TextView text1x2;
    private TextView text2x1;

    private RatioListener listener;
    /**
     * 0 is the default. Values 1 to 11 stand for 1:1, 4:5, 5:4, 4:3, 3:4, 2:3, 3:2, 9:16, 16:9,
     * 1:2 and 2:1. onRatioClicked and highlightSelected must use this same mapping.
     */
    private int selectedIndex = 0;

    public interface RatioListener {
        void onRatioSelected(int widthRatio, int heightRatio);

        void onReset();
    }

    public static RatioFragment newInstance() {
        return new RatioFragment();
    }

    public static RatioFragment newInstance(boolean showFull) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_FULL, showFull);
        RatioFragment fragment = new RatioFragment();
        // Stores the flag as a fragment argument, which Android restores when it recreates the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatioListener) {
            listener = (RatioListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showFull = getArguments().getBoolean(ARG_SHOW_FULL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_ratio, container, false);
        bindViews(view);
        setClickListeners();
        highlightSelected();
        return view;
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(AppResources.ViewIds.scroll_ratio);
        textDefault = view.findViewById(AppResources.ViewIds.tv_ratio_default);
        text1x1 = view.findViewById(AppResources.ViewIds.tv_ratio_1_1);
        text4x5 = view.findViewById(AppResources.ViewIds.tv_ratio_4_5);
        text5x4 = view.findViewById(AppResources.ViewIds.tv_ratio_5_4);
        text4x3 = view.findViewById(AppResources.ViewIds.tv_ratio_4_3);
        text3x4 = view.findViewById(AppResources.ViewIds.tv_ratio_3_4);
        text2x3 = view.findViewById(AppResources.ViewIds.tv_ratio_2_3);
        text3x2 = view.findViewById(AppResources.ViewIds.tv_ratio_3_2);
        text9x16 = view.findViewById(AppResources.ViewIds.tv_ratio_9_16);
        text16x9 = view.findViewById(AppResources.ViewIds.tv_ratio_16_9);
        text1x2 = view.findViewById(AppResources.ViewIds.tv_ratio_1_2);
        text2x1 = view.findViewById(AppResources.ViewIds.tv_ratio_2_1);
    }

    private void setClickListeners() {
        textDefault.setOnClickListener(this::onDefaultClicked);
        text1x1.setOnClickListener(this::onRatioClicked);
        text4x5.setOnClickListener(this::onRatioClicked);
        text5x4.setOnClickListener(this::onRatioClicked);
        text4x3.setOnClickListener(this::onRatioClicked);
        text3x4.setOnClickListener(this::onRatioClicked);
        text2x3.setOnClickListener(this::onRatioClicked);
        text3x2.setOnClickListener(this::onRatioClicked);
        text9x16.setOnClickListener(this::onRatioClicked);
        text16x9.setOnClickListener(this::onRatioClicked);
        text1x2.setOnClickListener(this::onRatioClicked);
        text2x1.setOnClickListener(this::onRatioClicked);
    }

    private void onDefaultClicked(View view) {
        selectDefault();
    }

    void selectDefault() {
        // resetTextColors first turns every label white, this one included. Then only the default
        // label is made red.
        resetTextColors();
        textDefault.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) listener.onReset();
        // Stored whether or not a listener exists. onRatioClicked, by contrast, leaves
        // selectedIndex unchanged when listener is null.
        selectedIndex = 0;
    }

    void onRatioClicked(View view) {
        // Center the clicked item in the scroll view
        int scrollX = view.getLeft()
                - (scrollView.getWidth() / 2)
                + (view.getWidth() / 2);
        scrollView.smoothScrollTo(scrollX, 0);

        resetTextColors();
        // The highlight is applied before the listener check, so the label turns red even when no
        // listener is attached.
        if (view instanceof TextView) {
            TextView selected = (TextView) view;
            selected.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }
        if (listener == null) return;
        int id = view.getId();
        // Each id maps to the width and height passed on and to a selectedIndex. Index order does
        // not follow branch order (9:16 is 8, 2:3 is 6), so keep it in step with
        // highlightSelected.
        if (id == AppResources.ViewIds.tv_ratio_1_1) {
            listener.onRatioSelected(1, 1);
            selectedIndex = 1;
        } else if (id == AppResources.ViewIds.tv_ratio_4_5) {
            listener.onRatioSelected(4, 5);
            selectedIndex = 2;
        } else if (id == AppResources.ViewIds.tv_ratio_5_4) {
            listener.onRatioSelected(5, 4);
            selectedIndex = 3;
        } else if (id == AppResources.ViewIds.tv_ratio_4_3) {
            listener.onRatioSelected(4, 3);
            selectedIndex = 4;
        } else if (id == AppResources.ViewIds.tv_ratio_3_4) {
            listener.onRatioSelected(3, 4);
            selectedIndex = 5;
        } else if (id == AppResources.ViewIds.tv_ratio_9_16) {
            listener.onRatioSelected(9, 16);
            selectedIndex = 8;
        } else if (id == AppResources.ViewIds.tv_ratio_16_9) {
            listener.onRatioSelected(16, 9);
            selectedIndex = 9;
        } else if (id == AppResources.ViewIds.tv_ratio_2_3) {
            listener.onRatioSelected(2, 3);
            selectedIndex = 6;
        } else if (id == AppResources.ViewIds.tv_ratio_3_2) {
            listener.onRatioSelected(3, 2);
            selectedIndex = 7;
        } else if (id == AppResources.ViewIds.tv_ratio_1_2) {
            listener.onRatioSelected(1, 2);
            selectedIndex = 10;
        } else if (id == AppResources.ViewIds.tv_ratio_2_1) {
            listener.onRatioSelected(2, 1);
            selectedIndex = 11;
        }
    }

    private void resetTextColors() {
        // Needs a non-null Context from getContext, so it must run only while the fragment is
        // attached.
        textDefault.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text1x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text4x5.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text5x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text4x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text3x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text2x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text3x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text9x16.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text16x9.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text1x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        text2x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    /**
     * Changes the highlight only when called before the view is created, because highlightSelected
     * runs only from onCreateView. After that it just updates the stored index.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    private void highlightSelected() {
        // Hiding the default label does not change the selection. Index 0 still colors textDefault
        // even though the label is hidden.
        if (!showFull) textDefault.setVisibility(View.GONE);
        TextView selected;
        switch (selectedIndex) {
            case 1: selected = text1x1; break;
            case 2: selected = text4x5; break;
            case 3: selected = text5x4; break;
            case 4: selected = text4x3; break;
            case 5: selected = text3x4; break;
            case 6: selected = text2x3; break;
            case 7: selected = text3x2; break;
            case 8: selected = text9x16; break;
            case 9: selected = text16x9; break;
            case 10: selected = text1x2; break;
            case 11: selected = text2x1; break;
            // Covers index 0 and any index outside 1 to 11.
            default: selected = textDefault; break;
        }
        selected.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }
}
