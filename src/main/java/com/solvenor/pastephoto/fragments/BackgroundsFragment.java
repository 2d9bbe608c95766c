/*
 * Shows one category of backgrounds as a grid, where the category is the title passed to
 * newInstance. After the view is created, a worker thread fills the shared backgrounds list from
 * one of three sources. Those are bundled assets for "Local", a stored JSON list for "Free Style",
 * or the stored country JSON filtered by category for any other title. The filled list is then
 * handed to the adapter on the UI thread and the progress bar is hidden. Taps on a thumbnail go to
 * the host activity when it implements the adapter's click listener.
 */
package com.solvenor.pastephoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.adapters.BackgroundAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.utils.AppPreferences;
import com.solvenor.pastephoto.utils.ResourceDownloader;

import java.util.ArrayList;
import java.util.List;

public class BackgroundsFragment extends BaseFragment {
    private static final String KEY_TITLE = "title_key";
    /**
     * Set from the arguments in onCreate; an empty value makes loadBackgroundsAsync return without
     * loading anything.
     */
    private String category = "";

    private BackgroundAdapter adapter;
    private BackgroundAdapter.OnBackgroundClickListener listener;
    /**
     * Written by the worker thread and read on the UI thread when passed to the adapter. Each
     * loader clears it before adding, so a reload replaces the items rather than appending to
     * them.
     */
    private List<Background> backgrounds = new ArrayList<>();

    private ProgressBar progressBar;

    /**
     * When no country JSON is stored, the list is left unchanged.
     */
    private void loadBackgroundsByCategory(String category) {
        if (!TextUtils.isEmpty(AppPreferences.getCountryBackgroundJson())) {
            List<Background> backgrounds = ResourceDownloader.parseBackgrounds(AppPreferences.getCountryBackgroundJson(), category);
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);
        }
    }

    private void loadFreeStyleBackgrounds() {
        if (AppPreferences.hasRemoveBackgroundJson()) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic List<Background> type, which a plain class
            // literal would lose to erasure, so Gson builds Background objects rather than maps.
            List<Background> backgrounds = gson.fromJson(AppPreferences.getRemoveBackgroundJson(), new TypeToken<List<Background>>() {
            }.getType());
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);
        }
    }

    private void loadBackgroundsAsync() {
        // Also covers a missing argument, since TextUtils.isEmpty treats null as empty; the
        // progress bar is then left as inflated.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These two fixed titles are the same strings ColorFragment puts first in its tab
                // list; every other title is treated as a key into the country JSON.
                if (category.equals("Local")) {
                    loadLocalBackgrounds();
                } else if (category.equals("Free Style")) {
                    loadFreeStyleBackgrounds();
                } else {
                    loadBackgroundsByCategory(category);
                }
                // If the fragment has left its activity by the time loading ends, the result is
                // dropped and the adapter is not updated.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            adapter.setItems(backgrounds);
                        }
                    });
            }
        }).start();
    }

    private void loadLocalBackgrounds() {
        List<Background> result = ResourceDownloader.loadAssetBackgrounds(getContext());
        backgrounds.clear();
        backgrounds.addAll(result);
    }

    public BackgroundsFragment() {

    }

    /**
     * Redraws one thumbnail of this category, so a downloaded background loses its lock badge.
     */
    public void refreshItem(String category, int position) {
        if (this.category.equals(category)) {
            adapter.notifyItemChanged(position);
        }
    }

    public static BackgroundsFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        BackgroundsFragment fragment = new BackgroundsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the listener, the field stays null and the adapter
        // receives null in onViewCreated.
        if (context instanceof BackgroundAdapter.OnBackgroundClickListener) {
            this.listener = (BackgroundAdapter.OnBackgroundClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(KEY_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragmentBackgrounds, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(AppResources.id.progressBar);

        RecyclerView backgroundsList = view.findViewById(AppResources.id.backgroundsList);
        // The adapter and progress bar must exist before loadBackgroundsAsync starts, because its
        // UI-thread step uses both of them.
        this.adapter = new BackgroundAdapter(view.getContext(), category);
        adapter.setOnBackgroundClickListener(listener);
        backgroundsList.setAdapter(adapter);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        backgroundsList.setLayoutManager(new GridLayoutManager(view.getContext(), view.getContext().getResources().getInteger(AppResources.integer.gridColumns)));
        loadBackgroundsAsync();
    }
}
