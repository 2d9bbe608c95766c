/*
 * Lists sticker categories, each shown with the drawable and name from its model. A tap reports
 * only the position, and the listener uses getCategory to get the matching category. Items and
 * context come from BaseAdapter.
 */
package com.solvenor.pastephoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.common.BaseAdapter;
import com.solvenor.pastephoto.common.BaseViewHolder;
import com.solvenor.pastephoto.models.StickerCategory;

public class StickerCategoryAdapter extends BaseAdapter<StickerCategory, StickerCategoryAdapter.StickerCategoryViewHolder> {

    private OnCategoryClickListener clickListener;

    @Override
    @NonNull
    public StickerCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false);
        return new StickerCategoryViewHolder(view);
    }

    public class StickerCategoryViewHolder extends BaseViewHolder {
        private ImageView thumbImage;
        private TextView nameText;

        /**
         * The click handler reads the holder's current adapter position at tap time, so the
         * position stays correct after items move.
         */
        private StickerCategoryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onCategoryClick(getAdapterPosition());
                }
            });
        }

        private void bindViews(View view) {
            thumbImage = view.findViewById(R.id.image_thumb);
            nameText = view.findViewById(R.id.text_name);
        }

        @Override
        protected void onBind() {
            StickerCategory category = getItem(getAdapterPosition());
            // The drawable comes straight from the model, with no Glide load.
            thumbImage.setImageDrawable(category.getDrawable());
            nameText.setText(category.getName());
        }
    }

    public StickerCategoryAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Lets a click listener, which only gets a position, fetch the matching category.
     */
    public StickerCategory getCategory(int position) {
        return getItem(position);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
