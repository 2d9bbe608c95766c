/*
 * Lists filter items with a thumbnail, name, optional pro badge, download marker and selection
 * frame. Each item either has an in-memory bitmap or a named bitmap whose thumbnail Glide loads,
 * and ImageFileHelper decides whether a named filter is downloaded. The selection frame appears
 * only on the selected row and only when that filter needs no download, so selecting a filter that
 * is not yet downloaded shows no frame. Clicks go to the listener with the item and position; the
 * adapter never changes the selection itself and leaves that to the caller through
 * setSelectedPosition.
 */
package com.solvenor.catcamera.adapter.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    /**
     * When true, items without a bitmap name show their in-memory bitmap whether or not any file
     * exists; set only through the two-argument constructor.
     */
    private boolean useLocalBitmaps = false;
    /**
     * -1 matches no position, so no frame shows until a selection is set.
     */
    private int selectedPosition = -1;
    private OnFilterClickListener listener;

    private List<FilterItem> items;

    public FilterAdapter(OnFilterClickListener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    // use for local bitmap
    public FilterAdapter(OnFilterClickListener listener, boolean useLocalBitmaps) {
        this.listener = listener;
        this.items = new ArrayList<>();
        this.useLocalBitmaps = useLocalBitmaps;
    }

    /**
     * Returns null for positions at or past the end instead of throwing.
     */
    public FilterItem getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }


    public List<FilterItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        FilterItem item = items.get(position);
        holder.nameText.setText(item.getName());
        int proVisible = item.isPro() ? View.VISIBLE : View.GONE;
        holder.proLabel.setVisibility(proVisible);

        // set selected state
        holder.selectedFrame.setVisibility(View.GONE);

        // In local mode, an item without a bitmap name shows its in-memory bitmap. A named item
        // loads its thumbnail through Glide. A row showing its bitmap first clears the Glide load
        // still pending from its earlier item, which would otherwise land on it later.
        if (useLocalBitmaps) {
            if (TextUtils.isEmpty(item.getNameBitmap())) {
                Glide.with(context).clear(holder.thumbnail);
                holder.thumbnail.setImageBitmap(item.getBitmap());
            } else {
                Glide.with(context)
                        .load(item.getThumbnail())
                        .into(holder.thumbnail);
            }
        } else {

            // if file has not been downloaded yet
            if (!TextUtils.isEmpty(item.getNameBitmap()) && !ImageFileHelper.isFilterDownloaded(context, item)) {
                Glide.with(context)
                        .load(item.getThumbnail())
                        .into(holder.thumbnail);
            } else {
                Glide.with(context).clear(holder.thumbnail);
                holder.thumbnail.setImageBitmap(item.getBitmap());
            }
        }

        // An item counts as usable when it has no bitmap name or its file is downloaded; for
        // example, a named filter not yet on disk shows the download icon and never the frame,
        // even at selectedPosition.
        if (TextUtils.isEmpty(item.getNameBitmap()) || ImageFileHelper.isFilterDownloaded(holder.itemView.getContext(), item)) {
            // hide download icon
            holder.downloadIcon.setVisibility(View.GONE);
            // the selected frame is only shown for usable filters
            if (selectedPosition == position) {
                holder.selectedFrame.setVisibility(View.VISIBLE);
            }
        } else {
            // show download icon
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.filterItem, parent, false);
        return new FilterViewHolder(view);
    }

    public void setItemBitmap(int position, Bitmap bitmap) {
        items.get(position).setBitmap(bitmap);
        // Redraws only that row, unlike setSelectedPosition and setItems, which rebind all rows.
        notifyItemChanged(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Recycles each old item's bitmap before dropping the list; a null bitmap throws a
     * NullPointerException here, which is caught and logged so the remaining bitmaps are still
     * recycled. The old list is emptied and the caller's list is kept by reference, so later
     * changes to it show after the next notify.
     */
    public void setItems(List<FilterItem> items) {
        for (FilterItem item : this.items) {
            try {
                item.getBitmap().recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        ImageView downloadIcon;
        TextView proLabel;
        FrameLayout selectedFrame;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.ViewIds.filterThumbnail);
            nameText = itemView.findViewById(AppResources.ViewIds.filterName);
            downloadIcon = itemView.findViewById(AppResources.ViewIds.downloadIcon);
            proLabel = itemView.findViewById(AppResources.ViewIds.proLabel);
            selectedFrame = itemView.findViewById(AppResources.ViewIds.selectedFrame);
            // The position is read at click time, so it matches the row's current place in the
            // adapter. A tap while updates are pending has no position (-1) and is dropped.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onFilterClick(FilterAdapter.this, items.get(getAdapterPosition()), getAdapterPosition(), view);
                }
            });
        }


    }

}
