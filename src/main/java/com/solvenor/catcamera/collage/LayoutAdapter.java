/*
 * Lists collage layouts as thumbnails in a RecyclerView and tracks the chosen one through the
 * selected flag on each LayoutItem. The adapter works on the list it was given, so contents
 * changed by the caller appear after a notify call. A tap on a thumbnail clears the old item's
 * flag, sets the new one, recolours the frame and passes the layout, its theme and its position to
 * the registered OnLayoutSelectListener. onBind paints the frame red for a selected item and black
 * for the others.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.collage.custom.CustomCrossLayout;
import com.solvenor.catcamera.collage.custom.CustomFreeLayout;
import com.solvenor.catcamera.collage.custom.CustomGridLayout;
import com.solvenor.catcamera.collage.slant.SlantPuzzleLayout;
import com.solvenor.catcamera.collage.straight.StraightLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.LayoutViewHolder> {

    private Context context;
    private List<LayoutItem> items;
    /**
     * Cached index of the selected item; it is recomputed from the flags on each tap because the
     * list may be filled after construction.
     */
    private int selectedPosition = 0;

    private OnLayoutSelectListener layoutListener;

    public interface OnLayoutSelectListener {

        void onLayoutSelected(PuzzleLayout layout, int theme, int position);
    }

    public LayoutAdapter(Context context, List<LayoutItem> items) {
        this.context = context;
        this.items = items;
        // For an empty list or no selected item it is 0. The list is filled later, so selectItem
        // computes it again.
        selectedPosition = findSelectedIndex();
    }

    /**
     * Linear scan that returns the first flagged index and falls back to 0, so flags false, true,
     * false give 1 and all false give 0.
     */
    private int findSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public PuzzleLayout getLayoutAt(int pos) {
        // Positions at or past the end give null instead of throwing.
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos).getLayout();
    }

    @Override
    public void onBindViewHolder(@NonNull LayoutViewHolder holder, int position) {
        holder.onBind();
    }

    @NonNull
    @Override
    public LayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_puzzle_layout, parent, false);
        return new LayoutViewHolder(view);
    }

    class LayoutViewHolder extends RecyclerView.ViewHolder {

        private SquarePuzzleView puzzleView;

        private FrameLayout container;

        private LayoutViewHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(AppResources.ViewIds.square_puzzle_view);
            container = itemView.findViewById(AppResources.ViewIds.frame_container);
            // Touch inside the puzzle view is disabled below, so this click is the view's only
            // interaction and it starts selection.
            puzzleView.setOnClickListener(v -> selectItem());
            puzzleView.setNeedDrawLine(true);
            puzzleView.setNeedDrawOuterLine(true);
            puzzleView.setTouchEnable(false);
        }

        private void selectItem() {
            int position = getAdapterPosition();
            // Taken from the flags rather than the cached field, which may have been computed
            // before any items existed.
            selectedPosition = findSelectedIndex();
            if (position == selectedPosition) {
                return;
            }
            // Clears the old item and rebinds it so its frame turns black; the bound check keeps
            // the index valid if the list has shrunk.
            if (selectedPosition < items.size()) {
                items.get(selectedPosition).setSelected(false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            items.get(selectedPosition).setSelected(true);
            // Paints this holder's frame red at once; onBind gives the same colour on the next
            // rebind because the flag is now set.
            container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
            PuzzleLayout layout = items.get(position).getLayout();
            // An item with a null layout is still marked selected, but the listener is not told.
            if (null == layout) {
                return;
            }
            if (null != layoutListener) {
                // Only these five layout types carry a theme; any other PuzzleLayout is reported
                // with theme 0.
                int theme = 0;
                if (layout instanceof SlantPuzzleLayout) {
                    theme = ((SlantPuzzleLayout) layout).getTheme();
                } else if (layout instanceof StraightLayout) {
                    theme = ((StraightLayout) layout).getTheme();
                } else if (layout instanceof CustomCrossLayout) {
                    theme = ((CustomCrossLayout) layout).getTheme();
                } else if (layout instanceof CustomGridLayout) {
                    theme = ((CustomGridLayout) layout).getTheme();
                } else if (layout instanceof CustomFreeLayout) {
                    theme = ((CustomFreeLayout) layout).getTheme();
                }
                layoutListener.onLayoutSelected(layout, theme, position);
            }
        }

        private void onBind() {
            // Looks the item up by the holder's current adapter position rather than a passed-in
            // position.
            LayoutItem item = items.get(getAdapterPosition());
            if (null != item) {
                puzzleView.setPuzzleLayout(item.getLayout());
                if (item.isSelected()) {
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                } else {
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                }
            }
        }
    }

    public void setLayoutSelectListener(OnLayoutSelectListener listener) {
        this.layoutListener = listener;
    }
}
