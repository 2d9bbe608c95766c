/*
 * Sticker picker with a category row, an icon grid and an opacity slider. onCreate asks the host
 * StickerListener for the categories and preloads the first category's icons. Choosing a category
 * shows its icons. Choosing an icon reports it to the host, then swaps the grid for the opacity
 * slider, set from the host's alpha. Host alpha runs from 0 to 255 and is shown as slider progress
 * from 0 to 100. setOpacity may be called before the view exists; the value is then held until
 * onViewCreated applies it, and ready records whether the views are bound.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.sticker.StickerAdapter;
import com.solvenor.catcamera.adapter.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseFragment;

import java.util.List;

public class StickerFragment extends BaseFragment implements StickerCategoryAdapter.OnCategoryClickListener, StickerAdapter.OnIconClickListener {

    private RecyclerView categoryList;
    private RecyclerView iconList;
    private LinearLayout opacityLayout;
    private SeekBar opacitySeekBar;
    private ConstraintLayout stickerPanel;

    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter iconAdapter;
    private StickerListener listener;

    /**
     * Set by setOpacity while ready is false, and cleared once onViewCreated applies
     * pendingOpacity.
     */
    private boolean hasPendingOpacity = false;
    private int pendingOpacity;
    /**
     * True only between onViewCreated and onDestroyView, i.e. while the bound views can be used.
     */
    private boolean ready = false;

    /**
     * Passes slider progress, on its 0 to 100 scale, to the host unchanged.
     */
    private SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) listener.onStickerAlphaChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void bindViews(View rootView) {
        categoryList = rootView.findViewById(AppResources.ViewIds.stickerCategoryRecyclerView);
        iconList = rootView.findViewById(AppResources.ViewIds.stickerIconRecyclerView);
        opacitySeekBar = rootView.findViewById(AppResources.ViewIds.opacitySeekBar);
        opacityLayout = rootView.findViewById(AppResources.ViewIds.opacityLayout);
        stickerPanel = rootView.findViewById(AppResources.ViewIds.stickerLayout);
    }

    public StickerFragment() {
        // Required empty public constructor
    }

    public interface StickerListener {
        List<StickerCategory> getStickerCategories();

        int getStickerAlpha();

        void onStickerSelected(StickerIcon stickerIcon);

        void onStickerAlphaChanged(int progress);
    }

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    private void setIconListVisible(boolean isVisible) {
        if (isVisible) {
            iconList.setVisibility(View.VISIBLE);
        } else {
            iconList.setVisibility(View.GONE);
        }
    }

    private void setOpacityLayoutVisible(boolean isVisible) {
        if (isVisible) {
            opacityLayout.setVisibility(View.VISIBLE);
        } else {
            opacityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chosen category's icons and hides the opacity slider.
     */
    @Override
    public void onCategoryClick(int position) {
        setIconListVisible(true);
        setOpacityLayoutVisible(false);
        iconAdapter.replaceIcons(this.categoryAdapter.getCategoryAt(position).getList());
        iconAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        if (listener != null) listener.onStickerSelected(iconAdapter.getIconOrNull(position));
        setIconListVisible(false);
        setOpacityLayoutVisible(true);
        // Converts the host alpha to a percentage and truncates it, e.g. 128 gives 128 / 255 * 100
        // = 50.19, so progress 50, and 255 gives 100. Setting progress also sends the value back
        // to the host through opacityListener.
        int opacity = listener.getStickerAlpha();
        opacitySeekBar.setProgress((int) (opacity / 255.0f * 100));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new StickerCategoryAdapter(getContext());
        iconAdapter = new StickerAdapter(getContext());
        // Runs before any view exists. The host must implement StickerListener. The first
        // category's icons, if there is one, are loaded by default.
        List<StickerCategory> list = listener.getStickerCategories();
        categoryAdapter.setCategories(list);
        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setOnCategoryClickListener(this);
        // An empty category list leaves the icon adapter without icons.
        if (!list.isEmpty()) iconAdapter.replaceIcons(list.get(0).getList());
        iconAdapter.setOnIconClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_sticker, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ready = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);
        // Icons are laid out five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        iconList.setLayoutManager(gridLayoutManager);
        iconList.setItemAnimator(new DefaultItemAnimator());
        iconList.setAdapter(iconAdapter);
        opacitySeekBar.setOnSeekBarChangeListener(opacityListener);
        // The slider starts hidden; it appears after an icon is picked or an opacity is set.
        opacityLayout.setVisibility(View.GONE);
        ready = true;
        // Applies an opacity that was requested before the views existed, using the same 0 to 255
        // to percent conversion as onItemClick.
        if (hasPendingOpacity) {
            hasPendingOpacity = false;
            setOpacityLayoutVisible(true);
            opacitySeekBar.setProgress((int) (pendingOpacity / 255.0f * 100));
        }
    }


    /**
     * Needs the bound views, so call it only after onViewCreated.
     */
    public void hideIconListPanel() {
        iconList.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
    }

    public void setOpacity(int opacity) {
        if (ready) {
            setOpacityLayoutVisible(true);
            opacitySeekBar.setProgress((int) (opacity / 255.0f * 100));
        } else {
            // view not created yet: apply once onViewCreated runs
            hasPendingOpacity = true;
            this.pendingOpacity = opacity;
        }
    }
}
