/*
 * Lists photo filters as previews rendered onto a bundled sample image, with an intensity seek
 * bar, and reports choices to the host Activity. onCreateView binds the views and sets up the seek
 * bar. setupFilterList then decodes the sample and starts a background thread. loadFilters applies
 * each config from AppConstants through CGENativeLibrary, appends any saved pro filters from
 * EditorPreferences, and posts the list back to the UI thread. Filter taps go to the
 * OnFilterClickListener handed to FilterAdapter, and intensity changes go to IntensityListener.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterFragment extends BaseFragment {

    public static final float DEFAULT_INTENSITY = 1.0f;
    private FilterAdapter filterAdapter;
    private RecyclerView filterList;
    private OnFilterClickListener selectListener;
    private SeekBar intensitySeekBar;
    private IntensityListener intensityListener;
    /**
     * The seek bar keeps this between 0 and 2. It stays at 1.0 until the user first releases the
     * seek bar.
     */
    private float intensity = DEFAULT_INTENSITY;
    public CGENativeLibrary.LoadImageCallback loadCallback;

    public interface IntensityListener {
        void onIntensityChanged(float newIntensity);
    }

    private Bitmap sourceBitmap;
    private ProgressBar loadingBar;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    private Bitmap applyFilter(String filterConfig) {
        // Renders the config onto sourceBitmap at full strength (1.0). The previews do not follow
        // the seek bar's intensity.
        return CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, filterConfig, 1.0f);
    }

    private List<FilterItem> buildFilterItems() {
        List<FilterItem> list = new ArrayList<>();
        // Index i pairs FILTER_NAMES[i] with FILTER_CONFIGS[i], so the names array must be at
        // least as long as the configs array.
        for (int i = 0; i < AppConstants.FILTER_CONFIGS.length; i++) {
            FilterItem item = new FilterItem(AppConstants.FILTER_NAMES[i], AppConstants.FILTER_CONFIGS[i]);
            item.setBitmap(applyFilter(item.getConfig()));
            list.add(item);
        }
        return list;
    }

    private void setupFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Passes whatever onAttach captured, which may be null.
        filterAdapter = new FilterAdapter(selectListener, true);
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(layoutManager);
        // sourceBitmap must be decoded before the thread starts, because buildFilterItems reads it
        // on that thread.
        sourceBitmap = BitmapFactory.decodeResource(getContext().getResources(), AppResources.DrawableIds.filter_sample);
        loadingBar.setVisibility(View.VISIBLE);
        // Filter previews are rendered off the main thread
        new Thread(this::loadFilters).start();
    }

    private void bindViews(View view) {
        filterList = view.findViewById(AppResources.ViewIds.recycler_filters);
        intensitySeekBar = view.findViewById(AppResources.ViewIds.seek_filter_intensity);
        loadingBar = view.findViewById(AppResources.ViewIds.progress_filters);
    }

    private void onFiltersLoaded(List<FilterItem> filters) {
        // The fragment may have been detached while the background work ran. In that case the
        // result is dropped.
        if (!isAdded()) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        filterAdapter.setItems(filters);
    }

    private void loadFilters() {
        // Runs on the worker thread. The built-in previews come first, so pro filters take the
        // positions after them.
        List<FilterItem> filters = new ArrayList<>(buildFilterItems());
        if (EditorPreferences.hasFilter()) {
            // The saved preference is a JSON array of FilterItem. These items get only the pro
            // flag here and no preview bitmap.
            List<FilterItem> proFilters = new Gson().fromJson(EditorPreferences.getFilter(), new TypeToken<List<FilterItem>>() {}.getType());
            for (FilterItem item : proFilters) {
                item.setPro(true);
            }
            filters.addAll(proFilters);
        }
        // getActivity returns null once the fragment is detached. The built list is then
        // discarded.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> onFiltersLoaded(filters));
    }

    public void notifyFilterChanged(int position) {
        // Does nothing while the fragment is not added to an Activity.
        if (isAdded()) {
            filterAdapter.notifyItemChanged(position);
        }
    }

    public void setLoadImageCallback(CGENativeLibrary.LoadImageCallback callback) {
        loadCallback = callback;
        // Also registers the callback with the native library, with null as the second argument.
        CGENativeLibrary.setLoadImageCallback(callback, null);
    }
    public void selectFilter(int position) {
        filterAdapter.setSelectedPosition(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFilterClickListener) {
            selectListener = (OnFilterClickListener) context;
        }
        if (context instanceof IntensityListener) {
            intensityListener = (IntensityListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_freestyle_filter, container, false);
        bindViews(view);

        // The max is set first, so intensities up to 2.0 survive. For example, 1.0 gives 100.
        intensitySeekBar.setMax(200);
        intensitySeekBar.setProgress((int) (intensity*100));
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported only when the user releases the seek bar, not during drags. For
                // example, progress 150 becomes 1.5.
                intensity = seekBar.getProgress() / 100f;
                if (intensityListener != null) {
                    intensityListener.onIntensityChanged(intensity);
                }
            }
        });
        setupFilterList();
        return view;
    }

}
