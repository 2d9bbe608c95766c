/*
 * Shows a leading add slot followed by one row per overlay, using two view types and two holder
 * classes. The add row only forwards taps to onAddClick; each overlay row loads its thumbnail with
 * Glide and shows a download icon when ImageFileHelper reports the overlay missing. Tapping an
 * overlay thumbnail sends the overlay at that position, offset by one for the add slot, to
 * onOverlaySelected. The listener is optional, and taps are ignored while it is null.
 */
package com.solvenor.catcamera.adapter.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_ADD = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private List<Overlay> overlays;
    private OnOverlayActionListener listener;

    /**
     * The list is kept by reference; a null list yields only the add slot.
     */
    public OverlayAdapter(Context context, List<Overlay> overlays) {
        this.context = context;
        this.overlays = overlays;
    }

    public void setListener(OnOverlayActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the list size: the add slot comes first, so overlay i is at position i + 1.
        return overlays == null ? 1 : overlays.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add slot, whatever the list holds.
        if (position == 0) {
            return VIEW_TYPE_ADD;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add holder has nothing to bind, so only overlay rows get past this check.
        if (holder instanceof OverlayViewHolder) {
            Overlay item = overlays.get(position - 1);
            // A null entry returns early, so a recycled row keeps the thumbnail and icon of its
            // previous overlay.
            if (item == null) {
                return;
            }

            Glide.with(context)
                    .load(item.getThumb())
                    .into(((OverlayViewHolder) holder).thumbnail);

            if (ImageFileHelper.isOverlayDownloaded(context, item)) {
                ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            } else {
                ((OverlayViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    // Inflates the cell layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM inflates the add layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.overlayItem, parent, false);
            return new OverlayViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.overlayAddItem, parent, false);
            return new AddViewHolder(view);
        }

    }

    public interface OnOverlayActionListener {
        void onAddClick();

        /**
         * Receives the overlay object itself, not its position.
         */
        void onOverlaySelected(Overlay overlay);
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> dispatchAdd());
        }

        void dispatchAdd() {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    }

    class OverlayViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView downloadIcon;

        private OverlayViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.ViewIds.overlayThumbnail);
            downloadIcon = itemView.findViewById(AppResources.ViewIds.downloadIcon);
            // Only the thumbnail takes taps, not the whole row, unlike the add row, where the item
            // view is clickable.
            thumbnail.setOnClickListener(view -> dispatchSelection());
        }

        void dispatchSelection() {
            if (listener != null) {
                // The overlay is looked up by the position at tap time, so it matches what the row
                // shows after any rebind. Position 1 is list element 0.
                listener.onOverlaySelected(overlays.get(getAdapterPosition() - 1));
            }
        }

    }
}
