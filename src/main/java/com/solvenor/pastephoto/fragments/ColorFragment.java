/*
 * Editing panel that lets the user pick a background image, a plain color, or a background
 * category, and reports each choice to the host through EditCallback. Tabs in a ViewPager are
 * built from two fixed titles followed by every top-level key of the stored country JSON;
 * selecting a page sends that tab's title as the country. The image button opens a system chooser
 * for images and forwards the returned Uri. The color button opens a color-wheel dialog whose
 * result is sent as a "#RRGGBB" string. The listener comes from the host activity in onAttach and
 * stays null if the host does not implement EditCallback.
 */
package com.solvenor.pastephoto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.adapters.FragmentTitleAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ColorFragment";
    /**
     * Request code matched in onActivityResult, so only the image chooser's result is forwarded.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTitleAdapter pagerAdapter;
    private ImageView pickImageButton, colorButton;
    private EditCallback listener;
    /**
     * Outlives the view and is indexed by page position in onPageSelected, so it must list the
     * same titles in the same order as the pager adapter.
     */
    private List<String> tabTitles = new ArrayList<>();

    private void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits, so an opaque
        // 0xFF0000FF becomes "#0000FF".
        String color = String.format("#%06X", 0xFFFFFF & selectedColor);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    private static void onColorDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Implemented by the host activity; each method receives one kind of user choice from this
     * panel.
     */
    public interface EditCallback {
        void onColorChanged(String color);

        void onImagePicked(Uri imageUri);

        void onCountrySelected(String name);
    }

    private void loadCountryNames() {
        String jsonString = AppPreferences.getCountryBackgroundJson();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonString, JsonObject.class);
        // Keys come in the order the parsed JsonObject holds them, which sets the tab order after
        // the two fixed tabs.
        Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            tabTitles.add(entry.getKey());
        }
    }

    private void setupTabs() {
        // Clearing first stops a second onViewCreated, after the view is re-created, from
        // appending duplicate titles to the surviving list.
        tabTitles.clear();
        tabTitles.add("Local");
        tabTitles.add("Free Style");
        loadCountryNames();
        pagerAdapter.setTitles(tabTitles);
        if (tabTitles.size() > 0) {
            this.viewPager.setCurrentItem(0);
        }
    }

    public ColorFragment() {
        // Required empty public constructor
    }

    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditCallback) {
            this.listener = (EditCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragmentColor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupTabs();
    }

    private void initViews(View view) {
        viewPager = view.findViewById(AppResources.id.viewPager);
        tabLayout = view.findViewById(AppResources.id.tabLayout);
        pickImageButton = view.findViewById(AppResources.id.pickImageButton);
        colorButton = view.findViewById(AppResources.id.colorButton);
        pickImageButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        pagerAdapter = new FragmentTitleAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are generated from the pager adapter's titles, so they follow whatever setupTabs
        // later passes to setTitles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The first argument is the unselected text color and the second the selected one, so only
        // the active tab uses tabTextColor.
        tabLayout.setTabTextColors(Color.WHITE, getContext().getResources().getColor(AppResources.color.tabTextColor));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    // Position indexes tabTitles directly, so page 0 reports "Local" and page 1
                    // reports "Free Style".
                    listener.onCountrySelected(tabTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.pickImageButton) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(AppResources.string.chooseImage)), REQUEST_PICK_IMAGE);
        } else if (v.getId() == AppResources.id.colorButton) {
            showColorPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an Intent are ignored; data.getData() is passed on
        // as it is.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            if (this.listener != null)
                this.listener.onImagePicked(data.getData());
        }
    }

    private void showColorPicker() {
        // The dialog builder needs a context, so nothing opens once the fragment is detached.
        if (getContext() == null) {
            return;
        }

        ColorPickerDialogBuilder
                .with(getContext())
                .setTitle(AppResources.string.colorPickerTitle)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.string.colorOk, (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onColorDialogCancel(dialog, which))
                .build()
                .show();
    }

}
