/*
 * Lists sticker icons as thumbnails loaded with Glide, each with a lock badge that is hidden once
 * ResourceDownloader reports the sticker as downloaded. A tap reports the position, and getIcon
 * maps it back to the icon. Items and context come from BaseAdapter.
 */
package com.solvenor.pastephoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.utils.ResourceDownloader;

public class StickerIconAdapter extends BaseAdapter<StickerIcon, StickerIconAdapter.StickerIconViewHolder> {

    private OnIconClickListener clickListener;

    @Override
    @NonNull
    public StickerIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_icon, parent, false);
        return new StickerIconViewHolder(view);
    }

    public class StickerIconViewHolder extends BaseViewHolder {
        private ImageView iconImage;
        private ImageView lockBadge;

        private StickerIconViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is passed; the listener calls getIcon to get the item.
                    if (clickListener != null)
                        clickListener.onIconClick(getAdapterPosition());
                }
            });
        }

        private void bindViews(View view) {
            iconImage = view.findViewById(R.id.image_thumb);
            lockBadge = view.findViewById(R.id.image_lock);
        }

        @Override
        protected void onBind() {
            StickerIcon icon = getItem(getAdapterPosition());
            // A null item leaves the row as it was last bound.
            if (icon != null) {
                Glide.with(context)
                        .load(icon.getThumb())
                        .into(iconImage);

                // The badge is set in both branches because holders are recycled between locked
                // and unlocked icons. The check runs on every bind, so a sticker downloaded after
                // its row was drawn loses its badge at the next rebind.
                if (ResourceDownloader.isStickerDownloaded(context, icon)) {
                    lockBadge.setVisibility(View.GONE);
                } else {
                    lockBadge.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    public StickerIconAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Gives a position-only click listener access to the matching icon.
     */
    public StickerIcon getIcon(int position) {
        return getItem(position);
    }

    public void setOnIconClickListener(OnIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnIconClickListener {
        void onIconClick(int position);
    }
}
