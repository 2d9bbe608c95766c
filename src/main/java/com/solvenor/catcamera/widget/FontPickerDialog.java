/*
 * Builds an AlertDialog whose content is a vertical list of font names, each drawn in its own
 * typeface, with a check icon on the chosen row. The builder owns two parallel lists, names and
 * typefaces, and hands those same list objects to the inner adapter, so setFonts can refill them
 * in place and the adapter sees the new contents. A tap goes from the row holder's click handler
 * to the adapter, which records the index, redraws every row and passes the typeface to the
 * caller's listener. getSelectedTypeface later reads that same index.
 */
package com.solvenor.catcamera.widget;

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

import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

public class FontPickerDialog extends AlertDialog.Builder {
    private RecyclerView recyclerView;
    private FontAdapter fontAdapter;
    /**
     * The adapter keeps references to these two lists rather than copies, so they are only ever
     * cleared and refilled, never reassigned.
     */
    private List<Typeface> typefaces = new ArrayList<>();
    private List<String> fontNames = new ArrayList<>();

    public FontPickerDialog(Context context) {
        super(context);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_font_picker, null);
        setView(dialogView);
        recyclerView = dialogView.findViewById(R.id.recycler_view_fonts);
        // The adapter must exist before setupRecyclerView runs, because that method attaches
        // fontAdapter to the list.
        setupAdapter();
        setupRecyclerView();

    }

    private void setupAdapter() {
        fontAdapter = new FontAdapter();
        fontAdapter.setFontNames(fontNames);
        fontAdapter.setTypefaces(typefaces);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(fontAdapter);
    }

    /**
     * Returns null until a row is tapped or setSelectedPosition is called. The index is reset
     * when setFonts replaces the lists.
     */
    public Typeface getSelectedTypeface() {
        if (fontAdapter.selectedPosition == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return fontAdapter.typefaces.get(fontAdapter.selectedPosition);
        }
    }


    /**
     * The listener is stored on the adapter, so it can be set at any point before the first tap;
     * returns the builder for chaining.
     */
    public FontPickerDialog setOnFontSelectedListener(OnFontSelectedListener onFontSelectedListener) {
        fontAdapter.setOnFontSelectedListener(onFontSelectedListener);
        return this;
    }

    /**
     * Names and typefaces are matched by index, and the row count comes from the names alone. With
     * 3 names and 2 typefaces, binding row 2 would read typefaces.get(2) and fail, so both lists
     * must be the same length.
     */
    public FontPickerDialog setFonts(List<String> fontNames, List<Typeface> typeFaceList) {
        this.fontNames.clear();
        this.fontNames.addAll(fontNames);
        this.typefaces.clear();
        this.typefaces.addAll(typeFaceList);
        // The old index could point past the end of the new lists, so the selection is cleared
        // before the rows are redrawn.
        fontAdapter.selectedPosition = RecyclerView.NO_POSITION;
        fontAdapter.notifyDataSetChanged();
        return this;
    }


    /**
     * Adapter that shares the dialog's lists and owns the selection index. It doubles as the click
     * target of every row it binds.
     */
    class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        OnFontSelectedListener listener;
        List<String> fontNames;
        List<Typeface> typefaces;
        int selectedPosition = RecyclerView.NO_POSITION;

        /**
         * notifyDataSetChanged rebinds every row, so the icon on the previously chosen row is
         * hidden and the new one is shown. The listener then receives the typeface at the tapped
         * index.
         */
        private void onItemSelected(View v, int position) {
            selectedPosition = position;
            notifyDataSetChanged();
            if (listener != null)
                listener.onFontSelected(typefaces.get(position));
        }

        public List<String> getFontNames() {
            return fontNames;
        }

        public List<Typeface> getTypefaces() {
            return typefaces;
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            holder.nameText.setText(fontNames.get(position));
            holder.nameText.setTypeface(typefaces.get(position));
            // INVISIBLE keeps the icon's space in the row, so the row layout does not shift when
            // the selection moves.
            holder.selectedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // Holders are recycled, so the click target is set again on each bind. It always
            // points at onItemSelected.
            holder.setClickListener(this::onItemSelected);
        }

        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent, so the root layout params in item_font are applied.
            View rootView = LayoutInflater.from(FontPickerDialog.this.getContext()).inflate(R.layout.item_font, parent, false);
            return new FontViewHolder(rootView);
        }

        public void setOnFontSelectedListener(OnFontSelectedListener listener) {
            this.listener = listener;
        }

        public void setFontNames(List<String> fontNames) {
            this.fontNames = fontNames;
        }

        /**
         * No bounds check is made here, and getSelectedTypeface indexes the typeface list with
         * this value. It must be a valid row index or NO_POSITION.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void setTypefaces(List<Typeface> typefaces) {
            this.typefaces = typefaces;
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }


    /**
     * Holds one row's name text and check icon, and forwards a tap on the whole row to the
     * adapter-supplied click target.
     */
    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private ImageView selectedIcon;
        private OnItemClickListener clickListener;

        public FontViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_font_name);
            selectedIcon = itemView.findViewById(R.id.image_selected);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while adapter updates are pending, such as a second
            // quick tap; that tap is dropped.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Row-level click callback that carries the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
