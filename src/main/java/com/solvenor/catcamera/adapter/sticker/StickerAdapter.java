/*
 * Shows sticker icons in a RecyclerView and binds each thumbnail through Glide, along with a badge
 * whose visibility depends on where the icon comes from. The adapter owns its list, and
 * replaceIcons refills it. A tap on a row goes through the holder's click handler to the listener
 * set with setOnIconClickListener as an adapter position. Callers turn that position back into an
 * icon with getIconAt or getIconOrNull, and redraw a single row with notifyIconChanged.
 */
package com.solvenor.catcamera.adapter.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.IconViewHolder> {

    /**
     * Created once in the constructor and never reassigned; replaceIcons and getIcons both work on
     * this same object.
     */
    private List<StickerIcon> icons;
    /**
     * Kept as passed in, not reduced to the application context; it is used to inflate rows, as
     * Glide's scope and for ImageFileHelper.
     */
    private Context context;
    private OnIconClickListener clickListener;

    public StickerAdapter(Context context) {
        this.context = context;
        this.icons = new ArrayList<>();
    }

    public StickerIcon getIconAt(int position){

        // Only the upper bound is tested: with 3 icons, position 3 gives null, while position -1
        // reaches ArrayList.get and throws IndexOutOfBoundsException.
        return position<icons.size()? icons.get(position):null;
    }

    /**
     * Checks both ends, so it also handles RecyclerView.NO_POSITION (-1).
     */
    public StickerIcon getIconOrNull(int position){
        if (position<0 || position >=icons.size()){
            return null;
        }
        return  icons.get(position);
    }

    public List<StickerIcon> getIcons() {
        // Returns the adapter's own list, not a copy, so edits through it change what binding and
        // getItemCount see without any notify call.
        return icons;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row root's layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.stickerIconItem, parent, false);

        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        StickerIcon icon = icons.get(position);
        // Null entries in the list are skipped rather than bound.
        if(icon!=null) {
            if (icon.isFromAssets()) {
                // Asset icons hold a path relative to the assets folder, so the Android asset URI
                // prefix is added before loading; these icons ship with the app and never show the
                // badge.
                Glide.with(context).load(Uri.parse("file:///android_asset/" + icons.get(position).getThumb()))
                        .into(holder.thumbView);
                holder.badgeView.setVisibility(View.GONE);
            } else {
                // For icons not from assets, getThumb is handed to Glide as is.
                Glide.with(context).load(icons.get(position).getThumb())
                        .into(holder.thumbView);
                // Each branch sets the badge visibility explicitly because holders are reused; the
                // badge shows only while ImageFileHelper reports the icon as not downloaded.
                if (ImageFileHelper.isStickerIconDownloaded(context, icon)){
                    holder.badgeView.setVisibility(View.GONE);
                }else {
                    holder.badgeView.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public void notifyIconChanged(int position){
        // Positions outside 0 to size-1, NO_POSITION included, are ignored, so RecyclerView is
        // only told about rows it has.
        if (position>=0 && position<icons.size()){
            notifyItemChanged(position);
        }
    }

    public void setOnIconClickListener(OnIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void replaceIcons(List<StickerIcon> icons) {
        // The list is cleared and refilled in place, so a reference obtained from getIcons keeps
        // seeing the current contents.
        this.icons.clear();
        this.icons.addAll(icons);
        // Every row is rebound because old and new contents are not compared.
        notifyDataSetChanged();
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView, badgeView;
        private IconViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(AppResources.ViewIds.thumbImage);
            badgeView = itemView.findViewById(AppResources.ViewIds.badgeImage);
            // The listener field is read at tap time, so a listener set after the holders were
            // created still gets the clicks.
            itemView.setOnClickListener(v -> {
                // getAdapterPosition is -1 while items are being removed or rebound; such a tap
                // is dropped.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnIconClickListener {
        void onItemClick(int position);
    }
}
