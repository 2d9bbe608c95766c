/*
 * Sticker picker with a horizontal row of categories above a five-column grid of the selected
 * category's icons. Categories are parsed from the stored sticker JSON on a worker thread. Then,
 * on the UI thread, each category gets a default drawable by index from a resource array, and the
 * first category's icons fill the grid. Tapping a category swaps the grid's icons. Tapping an icon
 * reports it to the host at once if it is already on disk; otherwise it is downloaded first, with
 * progress shown in a loading dialog. The host receives icons through StickerSelectListener when
 * it implements it.
 */
package com.solvenor.pastephoto.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.adapters.StickerCategoryAdapter;
import com.solvenor.pastephoto.adapters.StickerIconAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.utils.AppPreferences;
import com.solvenor.pastephoto.utils.ResourceDownloader;
import com.solvenor.pastephoto.views.FilterLoadingDialog;

import java.util.List;

import com.solvenor.catcamera.utils.DownloadProgress.DownloadCallback;

public class StickerFragment extends BaseFragment implements StickerCategoryAdapter.OnCategoryClickListener, StickerIconAdapter.OnIconClickListener {
    private StickerSelectListener listener;
    /**
     * Holds the icons of the current category and is shown in stickerIconView.
     */
    private StickerIconAdapter iconAdapter;
    /**
     * Holds the category list and is shown in the horizontal stickerCategoryView.
     */
    private StickerCategoryAdapter categoryAdapter;
    private RecyclerView stickerIconView, stickerCategoryView;
    /**
     * Created once per view in onViewCreated and reused by every download started from
     * onIconClick.
     */
    private FilterLoadingDialog loadingDialog;

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface StickerSelectListener {
        void onStickerSelected(StickerIcon icon);
    }

    public StickerFragment() {
        // Required empty public constructor
    }

    private void loadStickerCategories() {
        new Thread() {
            @Override
            public void run() {
                // With no stored sticker JSON nothing is posted, and both lists stay empty.
                if (AppPreferences.hasStickerJson()) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<StickerCategory> element type for Gson despite
                    // erasure.
                    List<StickerCategory> categories = gson.fromJson(AppPreferences.getStickerJson(), new TypeToken<List<StickerCategory>>() {
                    }.getType());
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the fragment may detach
                            // between posting and running, and getResources needs it attached.
                            if (isAdded()) {
                                TypedArray defaultIcons = getResources().obtainTypedArray(AppResources.array.stickerIcons);
                                for (int i = 0; i < categories.size(); i++) {

                                    // Category i takes the i-th drawable of the stickerIcons
                                    // array; where that entry holds no resource id,
                                    // placeholderIcon is used instead.
                                    Drawable drawable = ContextCompat.getDrawable(getActivity(),
                                            defaultIcons.getResourceId(i, AppResources.drawable.placeholderIcon)
                                    );
                                    categories.get(i).setDrawable(drawable);
                                }
                                try {
                                    // Recycling returns the array to the system; a
                                    // RuntimeException here is only logged, so the lists are still
                                    // filled.
                                    defaultIcons.recycle();
                                } catch (RuntimeException runtimeException) {
                                    runtimeException.printStackTrace();
                                }
                                categoryAdapter.setItems(categories);
                                // With at least one category, the grid starts on the first one's
                                // icons, matching the first item in the category row.
                                if (!categories.isEmpty()) {
                                    StickerCategory firstCategory = categories.get(0);
                                    iconAdapter.setItems(firstCategory.getList());
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    private void initViews(View view) {
        this.stickerIconView = view.findViewById(AppResources.id.stickerIconView);
        this.stickerCategoryView = view.findViewById(AppResources.id.stickerCategoryView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerSelectListener) {
            this.listener = (StickerSelectListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragmentStickers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        this.iconAdapter = new StickerIconAdapter(view.getContext());
        iconAdapter.setOnIconClickListener(this);
        stickerIconView.setAdapter(iconAdapter);
        // Fixed at five columns regardless of screen size.
        stickerIconView.setLayoutManager(new GridLayoutManager(view.getContext(), 5));

        this.categoryAdapter = new StickerCategoryAdapter(view.getContext());
        categoryAdapter.setOnCategoryClickListener(this);
        stickerCategoryView.setAdapter(categoryAdapter);
        stickerCategoryView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        // The adapters and dialog are all ready before loadStickerCategories starts, since its UI
        // step uses both adapters.
        loadingDialog = new FilterLoadingDialog(view.getContext());
        loadStickerCategories();
    }

    @Override
    public void onCategoryClick(int position) {
        // Also re-shows the grid that onSuccess hides after a download.
        this.iconAdapter.setItems(categoryAdapter.getCategory(position).getList());
        if (stickerIconView.getVisibility() == View.GONE) {
            stickerIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIconClick(final int position) {
        // Captured as final so the download callback below reports this same icon when it
        // completes.
        final StickerIcon icon = iconAdapter.getIcon(position);

        // Stickers already on disk go straight to the listener. Otherwise the download path runs,
        // and the listener is called from onSuccess.
        if (getContext() != null && ResourceDownloader.isStickerDownloaded(getContext(), icon)) {
            if (listener != null) {
                listener.onStickerSelected(icon);
            }
        } else {
            ResourceDownloader.downloadSticker(getActivity(), icon, new DownloadCallback() {
                @Override
                public void onStart() {
                    // Progress is reset on each start so a previous download's progress does not
                    // carry over into this one.
                    loadingDialog.show();
                    loadingDialog.loadImage(icon.getThumb());
                    loadingDialog.resetProgress();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.updateProgress(progress);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    // Only the dialog changes; the listener is not called, so no sticker is added.
                    loadingDialog.showErrorState();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(getContext(), AppResources.string.downloadSuccess, Toast.LENGTH_SHORT).show();
                    loadingDialog.showSuccessState();
                    // Redraws the tapped cell now that its sticker is on disk, then hides the grid
                    // until a category is tapped again.
                    iconAdapter.notifyItemChanged(position);
                    stickerIconView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onStickerSelected(icon);
                    }
                }
            });
        }
    }
}
