/*
 * Shows a bottom panel with a grid of background images, a row of palette colours and, when a
 * photo bitmap is passed in, a preview with a blur slider. Stored background JSON is parsed on a
 * worker thread and handed back to the UI thread for the grid adapter, while palette colours are
 * loaded directly in onCreateView. The two inner adapters keep their own lists and report taps
 * through the listener captured in onAttach, as do the fragment's buttons and slider. A flag
 * records whether the blur slider is shown, so onCreateView can restore that state when the view
 * is rebuilt.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.utils.ColorPalette;
import com.solvenor.catcamera.utils.EditorPreferences;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-panel editor for picking a background image, a solid colour, or the blur of a photo
 * preview. Every user action is forwarded to the host activity, and only when that activity
 * implements BackgroundListener.
 */
public class BackgroundFragment extends BaseFragment {

    private RecyclerView backgroundList;
    private RecyclerView colorList;
    private ProgressBar backgroundProgress;
    private ProgressBar colorProgress;

    private ImageView previewImage;
    private ImageView blurIcon;
    private ImageView applyPreviewIcon;
    private SeekBar blurSeekBar;

    private BackgroundAdapter backgroundAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Scaled preview read from the arguments in onCreate; when it is null, onCreateView hides the
     * preview, the apply icon and the blur controls.
     */
    private Bitmap bitmap;
    /**
     * Set in onAttach only if the host implements BackgroundListener; while it is null, every
     * notify method and the slider callback do nothing.
     */
    private BackgroundListener listener;

    /**
     * Fragment-side copy of the palette, refilled on each onCreateView before it is copied into
     * the colour adapter.
     */
    private List<String> colors = new ArrayList<>();
    /**
     * Starts true, so a panel with a bitmap shows the slider until hideSeekBar runs; it outlives
     * view recreation because it is a field, not a view state.
     */
    private boolean seekBarVisible = true;

    /**
     * Runs on the worker thread started by loadBackgroundsAsync. When no background JSON is
     * stored, nothing is posted and the grid stays empty. Parsing happens here, off the UI thread,
     * and only the adapter update is posted back, because RecyclerView adapters must be changed on
     * the UI thread.
     */
    private void loadBackgrounds() {
        if (EditorPreferences.hasBackground()) {
            Gson gson = new Gson();
            String backgroundJson = EditorPreferences.getBackground();
            // Gson needs the full generic list type from a type token to build Background elements
            // rather than untyped maps.
            Type type = new BackgroundListTypeToken(BackgroundFragment.this).getType();
            List<Background> backgrounds = gson.fromJson(backgroundJson, type);
            FragmentActivity activity = getActivity();
            // If the fragment was detached while parsing, there is no activity and the parsed list
            // is dropped.
            if (activity != null) {
                activity.runOnUiThread(() -> applyBackgrounds(backgrounds));
            }
        }
    }

    private void onGalleryClick(View view) {
        notifyGalleryRequested();
    }

    private void onMoreColorsClick(View view) {
        notifyColorPickerRequested();
    }

    private void onApplyPreviewClick(View view) {
        notifyApplyPreviewRequested();
    }

    /**
     * Tapping the preview image acts the same as the preview action icon: both ask to apply it.
     */
    private void onPreviewClick(View view) {
        notifyApplyPreviewRequested();
    }

    /**
     * Creates a panel without a preview bitmap, so its preview and blur controls start hidden.
     */
    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    /**
     * The bitmap must be non-null; it is scaled to exactly 500 by 500 pixels whatever its aspect
     * ratio, with filtering off, and stored as the "bitmap" argument that onCreate reads back.
     */
    public static BackgroundFragment newInstanceWithBitmap(Bitmap bitmap) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap", Bitmap.createScaledBitmap(bitmap, 500, 500, false));
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A plain thread, not tied to the fragment lifecycle; loadBackgrounds and applyBackgrounds
     * make their own activity and isAdded checks.
     */
    private void loadBackgroundsAsync() {
        new Thread(this::loadBackgrounds).start();
    }

    /**
     * The preview image and its action icon both lead to notifyApplyPreviewRequested, and
     * btn_close is the control wired to the colour picker request.
     */
    private void bindClickListeners(View frameView) {
        frameView.findViewById(AppResources.id.btn_gallery).setOnClickListener(this::onGalleryClick);
        frameView.findViewById(AppResources.id.btn_close).setOnClickListener(this::onMoreColorsClick);
        frameView.findViewById(AppResources.id.img_preview_action).setOnClickListener(this::onApplyPreviewClick);
        frameView.findViewById(AppResources.id.img_preview).setOnClickListener(this::onPreviewClick);
    }

    /**
     * Used when no bitmap was supplied: the whole preview group is removed from layout, not only
     * the slider.
     */
    private void hideControls() {
        blurIcon.setVisibility(View.GONE);
        blurSeekBar.setVisibility(View.GONE);
        applyPreviewIcon.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Must run before anything touches these views; showSeekBar, hideSeekBar and setPreviewBitmap
     * read them directly.
     */
    private void bindViews(View frameView) {
        backgroundList = frameView.findViewById(AppResources.id.recycler_backgrounds);
        colorList = frameView.findViewById(AppResources.id.recycler_colors);
        backgroundProgress = frameView.findViewById(AppResources.id.progress_backgrounds);
        colorProgress = frameView.findViewById(AppResources.id.progress_colors);
        blurSeekBar = frameView.findViewById(AppResources.id.seekbar_opacity);
        blurIcon = frameView.findViewById(AppResources.id.img_opacity);
        applyPreviewIcon = frameView.findViewById(AppResources.id.img_preview_action);
        previewImage = frameView.findViewById(AppResources.id.img_preview);
    }

    /**
     * The isAdded check covers a posted update that arrives after the fragment has left its
     * activity.
     */
    private void applyBackgrounds(List<Background> backgrounds) {
        if (isAdded()) {
            backgroundAdapter.setImages(backgrounds);
        }
    }

    void notifyColorPickerRequested() {
        if (listener != null) {
            listener.onBackgroundColorPickerRequested();
        }
    }

    void notifyGalleryRequested() {
        if (listener != null) {
            listener.onGalleryRequested();
        }
    }

    void notifyApplyPreviewRequested() {
        if (listener != null) {
            listener.onApplyPreviewRequested();
        }
    }

    /**
     * Only redraws one grid cell so that its lock state is bound again; no selection is stored.
     * Names are compared with equals, so a match on the third entry gives position 2 and item 2 is
     * rebound.
     */
    public void updateBackgroundSelection(Background background) {
        List<Background> backgrounds = backgroundAdapter.getBackgrounds();
        // falls back to the first item when no background has a matching name
        int position = 0;
        for (Background bg : backgrounds) {
            if (background.getName().equals(bg.getName())) {
                position = backgroundAdapter.getBackgrounds().indexOf(bg);
                break;
            }
        }
        backgroundAdapter.notifyItemChanged(position);
    }

    /**
     * Has no isAdded check, so it may be called only after onCreateView has bound previewImage.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Does nothing, not even updating the flag, when the fragment is not added.
     */
    public void showSeekBar() {
        if (isAdded()) {
            blurIcon.setVisibility(View.VISIBLE);
            blurSeekBar.setVisibility(View.VISIBLE);
            seekBarVisible = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, which silences all
        // callbacks.
        if (context instanceof BackgroundListener) {
            listener = (BackgroundListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bitmap = getArguments().getParcelable("bitmap");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(AppResources.layout.fragment_background, container, false);
        bindViews(rootView);
        bindClickListeners(rootView);

        // The adapter starts empty; loadBackgroundsAsync fills it later.
        backgroundAdapter = new BackgroundAdapter(getContext());
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));

        colorAdapter = new ColorAdapter(getContext());
        // Cleared first so a recreated view does not append the palette a second time.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        // setColors does not notify the adapter, so the list is filled before setAdapter and the
        // first layout picks it up.
        colorAdapter.setColors(colors);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        loadBackgroundsAsync();

        // Progress runs from 0 to 200 and is reported as progress / 100. This gives blur values
        // from 0.0 to 2.0; the initial 100 maps to 1.0 and 150 maps to 1.5.
        blurSeekBar.setMax(200);
        blurSeekBar.setProgress(100);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The blur is sent only when the thumb is released, not on each step of a drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Dividing by the float 100f keeps the fraction: progress 150 gives 1.5, where
                    // integer division would give 1.
                    listener.onBlurChanged(seekBar.getProgress() / 100f);
                }
            }
        });

        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
            // Reapplies whichever slider state was chosen before the view was rebuilt.
            if (seekBarVisible) {
                showSeekBar();
            } else {
                hideSeekBar();
            }
        } else {
            hideControls();
        }
        return rootView;
    }

    /**
     * Counterpart of showSeekBar: hides only the blur icon and slider, leaving the preview and
     * apply icon visible, and does nothing when not added.
     */
    public void hideSeekBar() {
        if (isAdded()) {
            blurIcon.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            seekBarVisible = false;
        }
    }

    /**
     * Implemented by the host activity; its methods are called only from the fragment's buttons,
     * slider release, grid taps and colour taps.
     */
    public interface BackgroundListener {
        void onBackgroundColorPickerRequested();

        void onBlurChanged(float value);

        void onBackgroundSelected(Background background);

        void onGalleryRequested();

        void onBackgroundColorSelected(String colorCode);

        void onApplyPreviewRequested();
    }

    /**
     * Grid adapter over its own list, which setImages refills; getBackgrounds returns that live
     * list, not a copy.
     */
    class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        private Context context;

        private List<Background> backgrounds;

        public List<Background> getBackgrounds() {
            return backgrounds;
        }

        private BackgroundAdapter(Context context) {
            this.context = context;
            this.backgrounds = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull BackgroundAdapter.BackgroundViewHolder holder, int position) {
            holder.onBind();
        }

        @NonNull
        @Override
        public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(AppResources.layout.item_background, parent, false);
            return new BackgroundAdapter.BackgroundViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return backgrounds == null ? 0 : backgrounds.size();
        }

        /**
         * Copies the entries, so later changes to the caller's list do not reach the adapter, then
         * rebinds every cell.
         */
        public void setImages(List<Background> backgrounds) {
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);
            notifyDataSetChanged();
        }

        class BackgroundViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;
            private ImageView lockIcon;

            private BackgroundViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(AppResources.id.img_thumbnail);
                lockIcon = itemView.findViewById(AppResources.id.img_lock);
                thumbnail.setOnClickListener(this::onClick);
            }

            private void onClick(View itemView) {
                notifySelected();
            }

            private void onBind() {
                // Reads the holder's current adapter position rather than the position passed to
                // onBindViewHolder.
                Background background = backgrounds.get(getAdapterPosition());
                if (background != null) {
                    Glide.with(context).load(background.getThumb()).into(thumbnail);
                    // Downloaded backgrounds clear the tint and hide the lock; others get the
                    // locked overlay colour and a visible lock. Both branches set both values
                    // because holders are reused for other rows.
                    if (ImageFileHelper.isBackgroundDownloaded(context, background)) {
                        lockIcon.setVisibility(View.GONE);
                        thumbnail.setColorFilter(Color.TRANSPARENT);
                    } else {
                        lockIcon.setVisibility(View.VISIBLE);
                        thumbnail.setColorFilter(context.getResources().getColor(AppResources.color.locked_item_overlay));
                    }
                }
            }

            void notifySelected() {
                if (listener != null) {
                    // Sends the tapped background whether or not it is locked; the listener
                    // decides what follows.
                    listener.onBackgroundSelected(backgrounds.get(getAdapterPosition()));
                }
            }
        }
    }

    /**
     * Colour row adapter that reuses the background item layout, with the lock icon hidden on
     * every swatch.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private Context context;

        private List<String> colors;

        private ColorAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(AppResources.layout.item_background, parent, false);
            return new ColorViewHolder(rootView);
        }

        /**
         * No change notification here, so colours must be set before the RecyclerView first lays
         * out or be followed by a notify call.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            private ImageView swatch;
            private ImageView lockIcon;

            private ColorViewHolder(View itemView) {
                super(itemView);
                swatch = itemView.findViewById(AppResources.id.img_thumbnail);
                lockIcon = itemView.findViewById(AppResources.id.img_lock);
                swatch.setOnClickListener(this::onClick);
                lockIcon.setVisibility(View.GONE);
            }

            private void onClick(View view) {
                notifySelected();
            }

            private void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so every palette entry must be a valid colour string.
                swatch.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            void notifySelected() {
                if (listener != null) {
                    // Reports the raw palette string, not the parsed colour int.
                    listener.onBackgroundColorSelected(colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
