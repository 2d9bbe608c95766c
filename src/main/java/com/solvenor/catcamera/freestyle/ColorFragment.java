/*
 * Shows a horizontal strip of palette colors and an alpha seek bar, and forwards the user's
 * choices to the host Context when it implements ColorListener. onAttach captures the listener.
 * onCreateView copies ColorPalette.getColors() into the fragment's list and then into the inner
 * adapter. Each row click, seek bar move or done tap calls the matching listener method. With no
 * listener, every event does nothing.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.utils.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public class ColorFragment extends BaseFragment {

    /**
     * The seek bar gets this value in onCreateView before its change listener is registered, so
     * the starting value is never reported to the listener.
     */
    public static final int DEFAULT_PROGRESS = 8;
    private RecyclerView colorList;
    private SeekBar seekBar;
    private ColorListener listener;

    public interface ColorListener {
        void onColorSelected(String hexCode);

        void onAlphaChanged(int alpha);

        void onDone();
    }

    /**
     * Each string is parsed by Color.parseColor in onBind, so it must be in a form that method
     * accepts, such as #RRGGBB. The list is cleared and refilled on each onCreateView, so
     * recreating the view does not duplicate entries.
     */
    List<String> colors = new ArrayList<>();

    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements ColorListener receives events. Otherwise listener stays null
        // and every callback returns early.
        if (context instanceof ColorListener) listener = (ColorListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_color, container, false);
        seekBar = view.findViewById(AppResources.ViewIds.seek_color);
        colorList = view.findViewById(AppResources.ViewIds.recycler_colors);
        view.findViewById(AppResources.ViewIds.btn_color_done).setOnClickListener(this::onConfirmClicked);

        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes on the raw progress without scaling. It fires for user drags and for
                // programmatic changes alike.
                if (listener != null) listener.onAlphaChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ColorAdapter colorAdapter = new ColorAdapter(getContext());
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        // setColors copies the list before setAdapter, so the first layout pass already sees every
        // color.
        colorAdapter.setColors(colors);
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        return view;
    }

    private void onConfirmClicked(View view) {
        onDoneClicked();
    }


    void onDoneClicked() {
        if (listener == null) return;
        listener.onDone();
    }

    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private List<String> colors;
        private Context context;

        /**
         * The adapter keeps its own list. setColors copies into it, so later edits to the
         * fragment's list do not reach the adapter.
         */
        private ColorAdapter(Context context) {
            this.context = context;
            this.colors = new ArrayList<>();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_color, parent, false);
            return new ColorViewHolder(view);
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            private ImageView colorView;
            private ImageView badgeView;

            private ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorView = itemView.findViewById(AppResources.ViewIds.img_color);
                badgeView = itemView.findViewById(AppResources.ViewIds.img_color_badge);

                // Register Event
                colorView.setOnClickListener(view -> onItemClicked());

                // Setup Default
                badgeView.setVisibility(View.GONE);
            }

            private void onBind() {
                // getAdapterPosition gives the holder's current position. This line reads the
                // adapter's list, while onItemClicked reads the fragment's list; after setColors
                // both lists hold the same items.
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));
            }

            void onItemClicked() {
                if (listener == null) return;
                listener.onColorSelected(ColorFragment.this.colors.get(getAdapterPosition()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }



        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        public void setColors(List<String> newColors) {
            colors.clear();
            colors.addAll(newColors);
        }
    }
}
