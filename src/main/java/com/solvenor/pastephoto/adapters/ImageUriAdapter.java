/*
 * Shows a grid or list of image Uris loaded with Glide, each over a generated placeholder bitmap.
 * A tap hands the Uri itself, not its position, to the registered listener. Items and context come
 * from BaseAdapter.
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
import com.example.samplestickerapp.stickermaker.erase.erase.PlaceholderBitmaps;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;

public class ImageUriAdapter extends BaseAdapter<Uri, ImageUriAdapter.UriViewHolder> {

    private OnUriClickListener clickListener;

    @Override
    @NonNull
    public UriViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_uri, parent, false);
        return new UriViewHolder(view);
    }

    class UriViewHolder extends BaseViewHolder {
        private ImageView imageView;
        private ImageView placeholder;

        private UriViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_photo);
            placeholder = itemView.findViewById(R.id.image_placeholder);
            // The placeholder is created once per holder in the constructor, not on every bind, so
            // recycling a row reuses it.
            placeholder.setImageBitmap(PlaceholderBitmaps.create(100, 100, 5));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The item is looked up again at tap time from the holder's current
                        // adapter position.
                        clickListener.onUriClick(getItem(getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        protected void onBind() {
            Uri uri = getItem(getAdapterPosition());
            // A null item loads nothing into the image view.
            if (uri != null) {
                Glide.with(context).load(uri).into(imageView);
            }

        }
    }

    public ImageUriAdapter(@NonNull Context context) {
        super(context);
    }

    public void setOnUriClickListener(OnUriClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnUriClickListener {
        void onUriClick(Uri uri);
    }
}
