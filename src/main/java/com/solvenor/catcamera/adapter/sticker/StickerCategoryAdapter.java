/*
 * Shows sticker categories in a RecyclerView as rows with an icon and a name, and forwards row
 * taps to the listener set with setOnCategoryClickListener as adapter positions. setCategories
 * supplies the list and rebinds every row. getCategoryAt maps a tapped position back to its
 * category.
 */
package com.solvenor.catcamera.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {

    /**
     * Starts empty; setCategories stores the caller's list itself, not a copy, so a later edit by
     * the caller shows on the next bind. The list must not be null, or getItemCount throws.
     */
    private List<StickerCategory> categories;
    private Context context;
    private OnCategoryClickListener clickListener;


    public StickerCategoryAdapter(Context context) {
        // Only the application context is kept, so the adapter does not hold on to the context it
        // was given; it is used to inflate the rows.
        this.context = context.getApplicationContext();
        categories = new ArrayList<>();
    }
    public StickerCategory getCategoryAt(int position){

        // Only the upper bound is checked: with 4 categories, position 4 gives null while -1
        // throws IndexOutOfBoundsException.
        return categories.size()>position ? categories.get(position):null;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.stickerCategoryItem, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Entries must be non-null, since getDrawable and getName are called without a check.
        StickerCategory category = categories.get(position);

        holder.iconView.setImageDrawable(category.getDrawable());
        holder.nameView.setText(category.getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(AppResources.ViewIds.thumbImage);
            nameView = itemView.findViewById(AppResources.ViewIds.nameText);
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    // The position is passed without a NO_POSITION check, so the listener must be
                    // ready to receive -1.
                    clickListener.onCategoryClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
