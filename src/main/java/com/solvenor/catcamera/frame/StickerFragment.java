/*
 * Shows sticker categories as a horizontal strip and the chosen category's icons in a five-column
 * grid. Categories are built on a worker thread and posted to the UI thread, where the first one
 * fills the grid. Tapping a category swaps the grid's icons and shows the grid; tapping an icon
 * hides the grid and reports the icon to a host that implements StickerListener. The fragment is
 * the click listener for both adapters, so setupRecyclerViews must run before loading starts.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.sticker.StickerAdapter;
import com.solvenor.catcamera.adapter.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.utils.DrawableLoader;
import com.solvenor.catcamera.utils.EditorPreferences;
import com.solvenor.catcamera.utils.StickerCatalog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseFragment implements StickerAdapter.OnIconClickListener, StickerCategoryAdapter.OnCategoryClickListener {

    private RecyclerView iconRecyclerView;
    private RecyclerView categoryRecyclerView;

    private StickerAdapter iconAdapter;
    private StickerCategoryAdapter categoryAdapter;
    /**
     * Null unless the host implements StickerListener; icon taps then only hide the grid.
     */
    private StickerListener listener;

    /**
     * Needs both RecyclerViews bound first, and creates the adapters that applyCategories fills
     * later.
     */
    private void setupRecyclerViews() {
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryAdapter.setOnCategoryClickListener(this);

        iconAdapter = new StickerAdapter(getContext());
        iconAdapter.setOnIconClickListener(this);

        iconRecyclerView.setAdapter(iconAdapter);
        iconRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    /**
     * Runs on the UI thread. get(0) needs at least one category, and the grid starts on the first
     * one, which is the cat face category when it was created.
     */
    private void applyCategories(List<StickerCategory> stickerCategories) {
        if (isAdded()) {
            categoryAdapter.setCategories(stickerCategories);
            StickerCategory category = stickerCategories.get(0);
            iconAdapter.replaceIcons(category.getList());
        }
    }

    /**
     * Runs off the UI thread. Nothing is loaded, bundled categories included, unless sticker JSON
     * is stored. The final order is cat face, then dog face, each only when its factory returns
     * non-null, then the stored categories in JSON order.
     */
    private void loadStickers() {
        if (EditorPreferences.hasSticker()) {
            // Read once: after a detach getContext() returns null.
            Context context = getContext();
            if (context == null) {
                return;
            }
            Gson gson = new Gson();
            List<StickerCategory> stickerCategories = new ArrayList<>();
            StickerCategory catFaceCategory = StickerCatalog.createCatFaceCategory(context);
            if (catFaceCategory != null) {
                stickerCategories.add(catFaceCategory);
            }

            StickerCategory dogFaceCategory = StickerCatalog.createDogFaceCategory(context);
            if (dogFaceCategory != null) {
                stickerCategories.add(dogFaceCategory);
            }

            String stickerListJson = EditorPreferences.getSticker();
            Type type = new StickerListTypeToken(StickerFragment.this).getType();
            List<StickerCategory> stickerCategoriesServer = gson.fromJson(stickerListJson, type);
            Resources resources = context.getResources();
            // Stored categories take their icons from a resource array by index, so the third
            // stored category uses entry 2; an entry without a resource id falls back to the
            // default category icon.
            TypedArray ta = resources.obtainTypedArray(AppResources.array.sticker_category_icons);
            for (int c = 0; c < stickerCategoriesServer.size(); c++) {
                Drawable drawable = DrawableLoader.loadDrawable(context, ta.getResourceId(c, AppResources.drawable.ic_sticker_category_default));
                stickerCategoriesServer.get(c).setDrawable(drawable);
            }
            // A failure to recycle is only logged, so the categories are still delivered.
            try {
                ta.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            stickerCategories.addAll(stickerCategoriesServer);
            FragmentActivity activity = getActivity();
            // If the fragment was detached during loading, the built list is discarded.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> applyCategories(stickerCategories));
        }
    }

    /**
     * An unmanaged thread; the null checks in loadStickers and the isAdded check in
     * applyCategories cover detachment.
     */
    private void loadStickersAsync() {
        new Thread(this::loadStickers).start();
    }

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public void onCategoryClick(int position) {
        // Position indexes the category adapter; the grid may have been hidden by an earlier icon
        // tap, so it is shown again.
        StickerCategory category = categoryAdapter.getCategoryAt(position);
        iconAdapter.replaceIcons(category.getList());
        if (iconRecyclerView.getVisibility() == View.GONE) {
            iconRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The grid is hidden before the icon is reported and stays hidden until a category is
        // tapped.
        iconRecyclerView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onStickerIconSelected(iconAdapter.getIconAt(position));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            // Reads the host through getContext(), which after super.onAttach is the same context
            // that passed the check.
            listener = (StickerListener) getContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.layout.fragment_sticker, container, false);
        iconRecyclerView = rootView.findViewById(AppResources.id.recycler_sticker_icons);
        categoryRecyclerView = rootView.findViewById(AppResources.id.recycler_sticker_categories);
        setupRecyclerViews();
        loadStickersAsync();
        return rootView;
    }

    public interface StickerListener {
        void onStickerIconSelected(StickerIcon stickerIcon);
    }
}
