/*
 * Builds a tabbed pager of frame categories in a light or dark style, chosen by the tabType
 * argument. When the view is created, setupTabs makes the pager adapter and first fills it from
 * the JSON cached in EditorPreferences, sorted by position. It then starts a single Firebase read,
 * whose FrameTypesListener rewrites both the cache and the list. frameTypes and adapter are
 * package-visible because that listener updates them directly. refreshCurrentTab lets the host
 * rebind the selected item on the visible page.
 */
package com.solvenor.catcamera.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.catcamera.utils.EditorPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameTabsFragment extends BaseFragment {

    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_DARK = 1;
    public final static String TYPE_KEY = "type_key";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private int tabType;
    /**
     * Created in setupTabs and null until onCreateView runs.
     */
    FramePagerAdapter adapter;

    /**
     * Shared with FrameTypesListener, which clears and refills it.
     */
    List<FrameType> frameTypes = new ArrayList<>();

    private void loadFrameTypes() {
        Gson gson = new Gson();

        if (EditorPreferences.hasFrame()) {
            // Replaces the list object itself, so the default empty list is discarded whenever a
            // cache exists.
            frameTypes = gson.fromJson(
                    EditorPreferences.getFrame(),
                    new TypeToken<List<FrameType>>() {
                    }.getType()
            );
            // Sorts ascending by position, so tabs follow the stored order; for example, positions
            // 2, 0, 1 become 0, 1, 2.
            Collections.sort(frameTypes, (o1, o2) -> o1.getPosition() - o2.getPosition());
            adapter.setFrameTypes(frameTypes);
        }
    }

    private void fetchFrameTypes() {
        // The thread only registers the Firebase listener; the result arrives later through
        // FrameTypesListener.
        Thread thread = new Thread(this::loadFromFirebase);
        thread.start();
    }

    private void loadFromFirebase() {
        FirebaseDatabase.getInstance().getReference().child("frames").addListenerForSingleValueEvent(new FrameTypesListener(this));
    }

    public static FrameTabsFragment newInstance(int tabType) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, tabType);
        FrameTabsFragment fragment = new FrameTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        adapter = new FramePagerAdapter(getChildFragmentManager(),
                tabType == TYPE_LIGHT ? 3 : 4
        );
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        // Light tabs get black text and dark tabs white; any other type value keeps the
        // TabLayout's default colors.
        if (tabType == TYPE_LIGHT) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.black), getContext().getResources().getColor(android.R.color.black));
        } else if (tabType == TYPE_DARK) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.white), getContext().getResources().getColor(android.R.color.white));
        }

        // Cached types show first, and the Firebase read replaces them afterwards; the adapter
        // must exist before either call, since both end in adapter.setFrameTypes.
        loadFrameTypes();
        fetchFrameTypes();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt(TYPE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_frame_tabs, container, false);
        viewPager = view.findViewById(AppResources.ViewIds.view_pager_frames);
        tabLayout = view.findViewById(AppResources.ViewIds.tab_layout_frames);
        setupTabs();
        return view;
    }

    public void refreshCurrentTab() {
        // The lookup returns null when the current page has no live fragment, and the instanceof
        // check then makes this a no-op. It must run after onCreateView, because adapter and
        // viewPager are set there.
        Fragment fragment = adapter.getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof FrameListFragment) {
            ((FrameListFragment) fragment).refreshSelection();
        }
    }

}
