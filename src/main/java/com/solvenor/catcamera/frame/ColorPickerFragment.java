/*
 * Shows the shared palette as one horizontal row of swatches, plus a button that asks for more
 * colours. onAttach captures the host as ColorPickerListener when it implements it. onCreateView
 * then copies the palette into the adapter before attaching it, and taps on a swatch or the button
 * go to that listener. Once the view exists, any arguments bundle is emptied.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.utils.ColorPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-row colour picker with a more-colours button. Picks and requests for more colours go to
 * the host activity, and only when it implements ColorPickerListener.
 */
public class ColorPickerFragment extends BaseFragment {

    private RecyclerView colorRecycler;
    private ProgressBar progressBar;

    private ColorPickerAdapter adapter;
    /**
     * Package-visible and refilled on each onCreateView; the adapter keeps its own separate copy.
     */
    List<String> colors = new ArrayList<>();
    private ColorPickerListener listener;

    private void onMoreColorsClick(View view) {
        notifyMoreColorsRequested();
    }

    /**
     * Takes no arguments; the colours always come from ColorPalette.
     */
    public static ColorPickerFragment newInstance() {
        return new ColorPickerFragment();
    }


    /**
     * Listener stays null unless the attached context implements ColorPickerListener. Without it,
     * taps on colours and the more-colours button are ignored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorPickerFragment.ColorPickerListener) {
            listener = (ColorPickerFragment.ColorPickerListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.layout.fragment_color_picker, container, false);
        colorRecycler = rootView.findViewById(AppResources.id.recycler_colors);
        progressBar = rootView.findViewById(AppResources.id.progress_colors);
        // btn_close is the control wired to the more-colours request.
        rootView.findViewById(AppResources.id.btn_close).setOnClickListener(this::onMoreColorsClick);
        adapter = new ColorPickerAdapter(getContext());
        // The fragment's own list is refilled with the shared palette and then copied into the
        // adapter. The adapter never holds the fragment's list itself.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        adapter.setColors(colors);
        colorRecycler.setAdapter(adapter);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * Does nothing when the host does not implement ColorPickerListener.
     */
    void notifyMoreColorsRequested() {
        if (listener != null) {
            listener.onMoreColorsRequested();
        }
    }

    /**
     * onColorSelected receives the palette string of the tapped swatch; onMoreColorsRequested
     * fires from the button.
     */
    public interface ColorPickerListener {

        void onColorSelected(String color);

        void onMoreColorsRequested();
    }

    /**
     * Built like the background panel's colour adapter, but its taps go to ColorPickerListener.
     */
    class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder> {

        private Context context;

        private List<String> colors;

        private ColorPickerAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorPickerViewHolder holder, int position) {
            holder.onBind();
        }

        @NonNull
        @Override
        public ColorPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(AppResources.layout.item_background, parent, false);
            return new ColorPickerViewHolder(rootView);
        }

        /**
         * Copies the entries without notifying, so it must run before setAdapter or be followed by
         * a notify call.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        class ColorPickerViewHolder extends RecyclerView.ViewHolder {

            private ImageView swatch;
            private ImageView lockIcon;

            private ColorPickerViewHolder(View itemView) {
                super(itemView);
                swatch = itemView.findViewById(AppResources.id.img_thumbnail);
                lockIcon = itemView.findViewById(AppResources.id.img_lock);
                swatch.setOnClickListener(this::onClick);
                // Swatches are never locked, so each holder hides the lock icon of the reused item
                // layout once.
                lockIcon.setVisibility(View.GONE);
            }

            private void onClick(View view) {
                notifySelected();
            }

            private void onBind() {
                // Uses the current adapter position; Color.parseColor throws
                // IllegalArgumentException for an unparseable palette string.
                swatch.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            void notifySelected() {
                if (listener != null) {
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
