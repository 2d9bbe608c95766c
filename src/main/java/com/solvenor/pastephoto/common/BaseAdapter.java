/*
 * Base RecyclerView adapter that owns a private list, replaced whole by setItems with a full
 * refresh. Subclasses create the holders, and binding is handed to each holder's own onBind.
 */
package com.solvenor.pastephoto.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a copy of the given items. Holders bind themselves through onBind.
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private final List<T> items = new ArrayList<>();

    public BaseAdapter(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Null for a position outside the list, such as RecyclerView.NO_POSITION.
     */
    public T getItem(int position) {
        // Example: with three items, positions 0 to 2 return items and 3 or -1 return null.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        // Rebinds every row; no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The position is not passed on; the holder binds itself.
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
