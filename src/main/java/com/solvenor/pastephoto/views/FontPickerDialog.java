/*
 * Builds an alert dialog that lists fonts in a RecyclerView, with each name drawn in its own
 * typeface and a marker icon on the chosen row. The builder and its adapter share the same two
 * list objects. For that reason setFonts clears and refills them in place and then notifies the
 * adapter, rather than handing over new lists. A tap travels from FontViewHolder.onClick to a
 * listener set at bind time. That listener stores the position in the adapter, redraws the list
 * and passes the typeface to the OnFontSelectedListener. getSelectedTypeface later reads the same
 * stored position.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FontPickerDialog extends AlertDialog.Builder {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }

    FontAdapter adapter;
    RecyclerView recyclerView;
    List<Typeface> typefaces = new ArrayList<>();
    List<String> fontNames = new ArrayList<>();


    public FontPickerDialog(Context context) {
        super(context);
        // The layout is inflated without a parent and handed to the builder as the dialog's
        // content view.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_font_picker, null);
        setView(view);
        recyclerView = view.findViewById(AppResources.id.recycler_fonts);
        setupAdapter();
        bindRecyclerView();
    }


    private void setupAdapter() {
        adapter = new FontAdapter();
        // These are references to the builder's own lists, not copies, so later refills in
        // setFonts show up in the adapter.
        adapter.setNames(fontNames);
        adapter.setTypefaces(typefaces);
    }

    private void bindRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public Typeface getSelectedTypeface() {
        int index = adapter.selectedPosition;
        // NO_POSITION means no row has been tapped yet.
        if (index == RecyclerView.NO_POSITION) {
            return null;
        }
        // adapter.typefaces is the same list object as this.typefaces.
        return adapter.typefaces.get(index);
    }

    public FontPickerDialog setOnFontSelectedListener(OnFontSelectedListener onFontSelectedListener) {
        adapter.setOnFontSelectedListener(onFontSelectedListener);
        return this;
    }

    /**
     * The two lists must line up by index. The row count comes from names, so a typefaces list
     * shorter than names makes onBindViewHolder fail. selectedPosition is not reset here, so it
     * keeps pointing at the same index in the new list.
     */
    public FontPickerDialog setFonts(List<String> names, List<Typeface> typefaces) {
        fontNames.clear();
        fontNames.addAll(names);
        this.typefaces.clear();
        this.typefaces.addAll(typefaces);
        adapter.notifyDataSetChanged();
        return this;
    }

    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        /**
         * Stays NO_POSITION (-1), which makes getSelectedTypeface return null, until the user taps
         * a row or setSelectedPosition is called.
         */
        int selectedPosition = RecyclerView.NO_POSITION;
        List<Typeface> typefaces;
        List<String> names;
        OnFontSelectedListener listener;

        public List<String> getNames() {
            return names;
        }

        public List<Typeface> getTypefaces() {
            return typefaces;
        }

        @Override
        @NonNull
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FontPickerDialog.this.getContext()).inflate(AppResources.layout.item_font, null);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            holder.nameText.setText(names.get(position));
            holder.nameText.setTypeface(typefaces.get(position));
            // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift as the
            // selection moves.
            holder.selectedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // A fresh listener is set on every bind. It uses the position passed at click time,
            // which comes from getAdapterPosition, rather than the position the row was bound
            // with.
            holder.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    selectedPosition = pos;
                    // The whole list is redrawn so the icon on the previously selected row is
                    // hidden.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFontSelected(typefaces.get(pos));
                    }
                }
            });
        }

        public void setOnFontSelectedListener(OnFontSelectedListener onFontSelectedListener) {
            this.listener = onFontSelectedListener;
        }

        @Override
        public int getItemCount() {
            // The row count comes from names alone; typefaces is assumed to be at least as long.
            return names.size();
        }

        public void setNames(List<String> names) {
            this.names = names;
        }

        /**
         * Moves the marker without calling the OnFontSelectedListener.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public void setTypefaces(List<Typeface> typefaces) {
            this.typefaces = typefaces;
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView selectedIcon;
        private OnItemClickListener itemClickListener;

        public FontViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(AppResources.id.txt_font_name);
            selectedIcon = itemView.findViewById(AppResources.id.img_font_selected);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the row's current adapter position, which stays correct after items have
                // moved.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
