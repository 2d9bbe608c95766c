/*
 * Offers a fixed list of crop aspect ratios as selectable rows, with position 0 standing for a
 * free ratio. Binding labels each row and calls updateItemState, which moves the row's icon
 * between two constraint layouts with an animated transition and colors the label. A tap stores
 * the position, rebinds all rows so the old and new rows animate, and then passes the position to
 * the listener. One ConstraintSet serves every row and is cloned from that row's container before
 * each change.
 */
package com.solvenor.catcamera.adapter.cropper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.solvenor.catcamera.AppResources;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private OnRatioSelectedListener listener;
    private List<AspectRatio> ratios = new ArrayList<>();
    /**
     * Starts at 0, the free-ratio entry.
     */
    private int selectedPosition;
    // constraint set that is reapplied to an item's layout to animate its selection state
    private ConstraintSet ratioConstraints = new ConstraintSet();

    public RatioAdapter(OnRatioSelectedListener listener) {
        this.listener = listener;
        initRatios();
        this.selectedPosition = 0;
    }

    /**
     * List order defines positions: the listener and getRatio use the same index, so inserting an
     * entry shifts every later selection. The 0 by 0 entry is never shown by its toString, since
     * the bind gives it the free-ratio string.
     */
    private void initRatios(){
        this.ratios.add(new AspectRatio(0, 0));
        this.ratios.add(new AspectRatio(1, 1));
        this.ratios.add(new AspectRatio(4, 3));
        this.ratios.add(new AspectRatio(16, 9));
        this.ratios.add(new AspectRatio(3, 2));
        this.ratios.add(new AspectRatio(5, 4));
        this.ratios.add(new AspectRatio(7, 5));
        this.ratios.add(new AspectRatio(3, 4));
        this.ratios.add(new AspectRatio(9, 16));
        this.ratios.add(new AspectRatio(2, 3));
        this.ratios.add(new AspectRatio(4, 5));
        this.ratios.add(new AspectRatio(5, 7));
    }

    private void updateItemState(boolean checked, RatioViewHolder holder) {
        // Cloning first copies the container's current constraints, so only the icon's top edge
        // changes and the set carries no state from the row handled before.
        ratioConstraints.clone(holder.container);
        if (checked) {
            // clear the top connection of the ratio icon
            ratioConstraints.clear(holder.ratioIcon.getId(), ConstraintSet.TOP);

            holder.ratioLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), AppResources.ColorIds.selectedColor));
        } else {
            // connect the top of the ratio icon to the bottom of the parent
            ratioConstraints.connect(holder.ratioIcon.getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            holder.ratioLabel.setTextColor(ContextCompat.getColor(
                    holder.itemView.getContext(), android.R.color.white));
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // The transition must begin before applyTo so ChangeBounds can record the old bounds and
        // animate to the new ones over 350 ms, with a slight pullback and overshoot.
        TransitionManager.beginDelayedTransition(holder.container, transition);
        ratioConstraints.applyTo(holder.container);
    }

    public AspectRatio getRatio(int position) {
        return ratios.get(position);
    }

    public AspectRatio getRatioAt(int position) {
        return ratios.get(position);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        AspectRatio ratio = ratios.get(position);
        // Position 0 is labeled by a string resource instead of its ratio values.
        if (position == 0) {
            holder.ratioLabel.setText(AppResources.StringIds.freeRatio);
        } else {
            holder.ratioLabel.setText(ratio.toString());
        }

        // Runs on every bind, so a recycled row that showed the selection is reset, animating if
        // its layout differs.
        updateItemState(position == selectedPosition, holder);
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.ratioItem, parent, false);
        return new RatioViewHolder(itemView);
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView ratioIcon;
        private TextView ratioLabel;
        private ConstraintLayout container;

        RatioViewHolder(View itemView) {
            super(itemView);
            this.ratioIcon = itemView.findViewById(AppResources.ViewIds.ratioIcon);
            this.ratioLabel = itemView.findViewById(AppResources.ViewIds.ratioLabel);
            this.container = itemView.findViewById(AppResources.ViewIds.ratioContainer);

            itemView.setOnClickListener(view -> {
                // The position is read at click time, and the full rebind runs before the
                // listener, so the listener sees the adapter already updated.
                selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
                listener.onRatioSelected(selectedPosition);
            });
        }
    }
}
