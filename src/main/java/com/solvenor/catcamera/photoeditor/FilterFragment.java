/*
 * Filter picker that lists the built-in filters plus any saved in EditorPreferences, each with a
 * preview bitmap rendered by the host. onViewCreated sets up a horizontal list and starts
 * FilterLoadTask. The task shows the progress bar, then builds the item list and asks the host for
 * one bitmap per item off the UI thread. Finally it hands the items to the adapter and hides the
 * bar. Tapping an item reports it to the host's FilterListener and resets the intensity slider to
 * its maximum, which in turn reports full intensity.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.filters.OnFilterClickListener;
import com.solvenor.catcamera.commom.AppConstants;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.utils.EditorPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseFragment implements OnFilterClickListener {

    private RecyclerView filterList;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private FilterAdapter adapter;

    private FilterListener listener;
    /**
     * Every progress change, including the reset in onFilterClick, reaches the host as the filter
     * intensity; it is dropped when no host is attached.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) listener.onFilterIntensity(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Does nothing once the fragment is no longer added, so a task finishing late leaves the view
     * alone. The bar is VISIBLE while loading and GONE afterwards.
     */
    private void setLoading(boolean loading) {
        if(isAdded()){
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public interface FilterListener {
        List<Bitmap> createBitmaps(List<FilterItem> list);

        Bitmap getFilterBitmap(String nameBitmap);

        void onFilterSelected(FilterItem filterItem, int position);

        void onFilterIntensity(int i);
    }

    @Override
    public void onFilterClick(FilterAdapter filterAdapter, FilterItem filterItem, int position, View view) {
        if (listener != null) {
            listener.onFilterSelected(filterItem, position);
        }
        // Setting progress to the maximum fires the slider listener, so a newly picked filter
        // starts at full intensity, e.g. the host gets 100 when the max is 100.
        seekBar.setProgress(seekBar.getMax());
    }

    /**
     * Refreshes the preview at position i: the host is asked for the bitmap named by that item's
     * getNameBitmap, and the adapter stores it.
     */
    public void updateFilterBitmap(int i) {
        if (isAdded()) {
            adapter.setItemBitmap(i, listener.getFilterBitmap(adapter.getItem(i).getNameBitmap()));
        }
    }

    public void selectFilter(int i) {
        adapter.setSelectedPosition(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FilterAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_filter, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(adapter);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Hidden at first; setLoading shows it when the task starts.
        progressBar.setVisibility(View.INVISIBLE);
        loadFilters();
    }

    /**
     * Counts entries by FILTER_BITMAP_NAMES but reads FILTER_NAMES and FILTER_CONFIGS at the same
     * index, so those two arrays must be at least as long.
     */
    private List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        for(int i = 0; i< AppConstants.FILTER_BITMAP_NAMES.length; i++){
            items.add(new FilterItem(AppConstants.FILTER_NAMES[i], AppConstants.FILTER_CONFIGS[i]));
        }
        return items;
    }

    private void bindViews(View rootView) {
        seekBar = rootView.findViewById(AppResources.ViewIds.filterSeekBar);
        filterList = rootView.findViewById(AppResources.ViewIds.filterRecyclerView);
        progressBar = rootView.findViewById(AppResources.ViewIds.filterProgressBar);
    }

    private void loadFilters() {
        FilterLoadTask filterLoadTask = new FilterLoadTask(listener, this);
        filterLoadTask.execute();
    }

    /**
     * Holds weak references so that a running task does not keep the host or the fragment alive.
     */
    class FilterLoadTask extends AsyncTask<String, Integer, List<FilterItem>> {
        private WeakReference<FilterListener> listenerRef;
        private WeakReference<FilterFragment> fragmentRef;

        FilterLoadTask(FilterListener listener, FilterFragment fragment) {
            listenerRef = new WeakReference<>(listener);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<FilterItem> doInBackground(String... strings) {
            List<FilterItem> list = new ArrayList<>(buildFilterItems());
            // Saved filters are stored as a JSON array of FilterItem; they are flagged as pro and
            // appended after the built-in ones.
            if (EditorPreferences.hasFilter()) {
                List<FilterItem> savedFilters = new Gson().fromJson(EditorPreferences.getFilter(), new TypeToken<List<FilterItem>>() {
                }.getType());
                for (FilterItem item : savedFilters) {
                    item.setPro(true);
                }
                list.addAll(savedFilters);
            }

            // The host must return bitmaps in the same order as list, and at least list.size() of
            // them; the i-th bitmap is attached to the i-th item.
            List<Bitmap> bitmaps = listenerRef.get().createBitmaps(list);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setBitmap(bitmaps.get(i));
            }
            return list;
        }

        /**
         * onPreExecute and onPostExecute run on the UI thread, so the adapter and the progress bar
         * are touched only there.
         */
        @Override
        protected void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            fragmentRef.get().showFilters(filterItems);
            fragmentRef.get().setLoading(false);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().setLoading(true);
        }
    }

    /**
     * Items that arrive after the fragment was removed are dropped.
     */
    private void showFilters(List<FilterItem> items) {
        if (isAdded()) {
            adapter.setItems(items);
        }
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }


}
