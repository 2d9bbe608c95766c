/*
 * Binds each MediaItem's uri into a cell ImageView with Glide, centre-cropped so every thumbnail
 * fills its cell. The adapter keeps the list reference it was given, so the screen's edits show
 * after it calls notifyDataSetChanged. The click listener is read at tap time, so it can be set or
 * replaced after the adapter exists.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cut.paste.background.changer.R;

import java.util.List;

/**
 * Grid of square thumbnails over the list screen's own list, which the screen fills and then
 * refreshes with notifyDataSetChanged. A tap reports the cell's item.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(MediaItem item);
    }

    private final Context context;
    private final List<MediaItem> items;
    /**
     * Null means taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public ImageAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide cancels an earlier load into the same ImageView, so a recycled cell does not end
        // up showing an older image.
        Glide.with(context).load(items.get(position).uri).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.album_image);
            // The position is read at click time rather than captured at bind time, so it follows
            // the holder's current item.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(getBindingAdapterPosition()));
                }
            });
        }
    }
}
