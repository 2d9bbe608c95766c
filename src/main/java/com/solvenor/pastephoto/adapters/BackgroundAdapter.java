/*
 * Lists background images as thumbnails and marks the ones not yet available with a lock badge and
 * a color overlay. Context and item lookup come from the BaseAdapter base class. Each bind decides
 * the lock state from three checks: a bundled asset, a downloaded background, or a downloaded file
 * under the adapter's country code. It then loads the image either from the app's assets or from
 * the item's thumbnail. A tap reports the position and its item to the registered listener.
 */
package com.solvenor.pastephoto.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.utils.ResourceDownloader;

public class BackgroundAdapter extends BaseAdapter<Background, BackgroundAdapter.BackgroundViewHolder> {

    private OnBackgroundClickListener clickListener;
    /**
     * Used only to look up a downloaded file for a background by name.
     */
    private String countryCode;

    @Override
    @NonNull
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_background, parent, false);
        return new BackgroundViewHolder(view);
    }

    class BackgroundViewHolder extends BaseViewHolder {
        private ImageView backgroundImage;
        private ImageView lockBadge;

        private BackgroundViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onBackgroundClick(getAdapterPosition(), getItem(getAdapterPosition()));
                }
            });
        }

        private void bindViews(View view) {
            backgroundImage = view.findViewById(R.id.image_background);
            lockBadge = view.findViewById(R.id.image_lock);
        }

        @Override
        protected void onBind() {
            Background background = getItem(getAdapterPosition());
            if (background != null) {
                // A row starts as locked and is unlocked if any one of the three checks passes.
                boolean locked = true;

                if (background.isFromAssets()) {
                    locked = false;
                } else {
                    if (ResourceDownloader.isBackgroundDownloaded(context, background)) {
                        locked = false;
                    } else if (ResourceDownloader.isFileDownloaded(context, countryCode, background.getName())) {
                        locked = false;

                    }
                }

                // Both branches set the badge and the tint, because a recycled holder may still
                // show the state of the row it bound before.
                if (locked) {
                    lockBadge.setVisibility(View.VISIBLE);
                    backgroundImage.setColorFilter(context.getResources().getColor(R.color.locked_overlay));

                } else {
                    lockBadge.setVisibility(View.GONE);
                    // A fully transparent tint, so no visible overlay remains on an unlocked row.
                    backgroundImage.setColorFilter(0);
                }

                if (background.isFromAssets()) {
                    Glide.with(context).load(Uri.parse("file:///android_asset/" + "Background/" + background.getName())).into(backgroundImage);
                } else {
                    // Remote thumbnails show the background_thumb drawable while they load.
                    Glide.with(context).load(background.getThumb()).apply(new RequestOptions().placeholder(R.drawable.background_thumb)).into(backgroundImage);
                }
            }

        }
    }

    public BackgroundAdapter(@NonNull Context context, String countryCode) {
        super(context);
        this.countryCode = countryCode;
    }

    public void setOnBackgroundClickListener(OnBackgroundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick(int position, Background background);
    }
}
