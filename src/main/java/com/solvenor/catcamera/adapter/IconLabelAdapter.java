/*
 * Shows a list of labeled icons read from two parallel resource arrays and tracks one selected
 * row. Each bind tints both the label and the icon with the selected color for that row and white
 * for all others. A tap reports its position to the optional listener, stores it as the selection
 * and rebinds every row, so the highlight moves in one step. setSelectedPosition stores a value
 * without rebinding.
 */
package com.solvenor.catcamera.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.utils.DrawableLoader;

public class IconLabelAdapter extends RecyclerView.Adapter<IconLabelAdapter.IconViewHolder> {

    String[] labels;
    int[] icons;
    Context context;
    private OnItemSelectedListener itemClickListener;
    /**
     * Defaults to 0, so the first row is highlighted until a tap or setSelectedPosition changes
     * it.
     */
    int selectedPosition;


    public IconLabelAdapter(Context context) {
        this.context = context;
        labels = context.getResources().getStringArray(AppResources.array.itemLabels);
        // Icons are read by the label's position; the item count comes from the labels alone.
        // Their resource ids are copied out, so the typed array goes back to the pool at once.
        TypedArray iconArray = this.context.getResources().obtainTypedArray(AppResources.array.itemIcons);
        icons = new int[iconArray.length()];
        for (int i = 0; i < icons.length; i++) {
            // Entries that hold no resource fall back to the placeholder icon.
            icons[i] = iconArray.getResourceId(i, AppResources.DrawableIds.placeholderIcon);
        }
        iconArray.recycle();
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        holder.label.setText(labels[position]);
        holder.icon.setImageDrawable(DrawableLoader.loadDrawable(context, icons[position]));
        // The selected color is resolved on every bind and replaced by white for unselected rows;
        // the same color goes to the text and the icon filter, so the two always match.
        @ColorInt int color = ContextCompat.getColor(context, AppResources.ColorIds.selectedColor);
        if (selectedPosition != position) {
            color = Color.WHITE;
        }
        holder.label.setTextColor(color);
        holder.icon.setColorFilter(color);
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.iconLabelItem, parent, false);
        return new IconViewHolder(view);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Only stores the value; visible rows keep their old tint until the adapter is notified or the
     * rows are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class IconViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private ImageView icon;

        public IconViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(AppResources.ViewIds.labelText);
            icon = itemView.findViewById(AppResources.ViewIds.iconImage);
            // The listener gets the clicked position first. The full rebind then returns the
            // previously selected row to white. A tap while that rebind is pending has no
            // position (-1) and is dropped.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // With no listener set, the row still becomes selected.
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(getAdapterPosition());
                }

                selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Receives the adapter position of a tapped row before the selection changes.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

}
