/*
 * Shows a list of frame thumbnails loaded with Glide, and marks a frame as locked when
 * ImageFileHelper reports that it is not downloaded. The adapter holds the frame list it was given
 * and one click listener, and each view holder binds itself by reading that list at its current
 * adapter position. A tap on a thumbnail records that position in selectedPosition and hands the
 * frame to the listener. notifySelectedChanged then asks RecyclerView to rebind the recorded item.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public interface OnFrameClickListener {
        void onFrameSelected(Frame frame);
    }
    /**
     * Index of the last clicked item. It starts at 0 and changes only when a click happens while a
     * listener is set.
     */
    private int selectedPosition = 0;

    /**
     * May be null, in which case getItemCount reports zero and nothing is bound.
     */
    private List<Frame> frames;
    private Context context;
    private OnFrameClickListener listener;

    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View customView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_frame, parent, false);
        return new FrameViewHolder(customView);
    }

    /**
     * Rebinds only the item at selectedPosition, so if nothing has been clicked yet this rebinds
     * item 0.
     */
    public void notifySelectedChanged() {
        notifyItemChanged(selectedPosition);
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView lockIcon;
        private ImageView selectedBorder;

        private FrameViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.ViewIds.img_frame_thumbnail);
            lockIcon = itemView.findViewById(AppResources.ViewIds.img_lock);
            selectedBorder = itemView.findViewById(AppResources.ViewIds.img_selected_border);
            // Only the thumbnail image takes clicks, not the rest of the item view.
            thumbnail.setOnClickListener(v -> onItemClick());
        }

        private void onBind() {
            // Reads the list by getAdapterPosition rather than by the position argument passed to
            // onBindViewHolder; a null entry leaves the views untouched.
            Frame item = frames.get(getAdapterPosition());
            if (item != null) {
                String thumb = frames.get(getAdapterPosition()).getThumbnail();
                Glide.with(context)
                        .load(thumb)
                        .into(thumbnail);

                /*
                show the lock icon only for locked frames
                 */
                if (ImageFileHelper.isFrameDownloaded(context, item)) {
                    // Both branches set both the lock icon and the border background, so a
                    // recycled view that last showed a locked frame loses its lock and mask here.
                    lockIcon.setVisibility(View.GONE);
                    selectedBorder.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                    selectedBorder.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes.lock_mask));
                }

            }
        }

        void onItemClick() {
            if (listener != null) {
                // With no listener set, a click neither changes the selection nor reports
                // anything.
                selectedPosition = getAdapterPosition();
                listener.onFrameSelected(frames.get(getAdapterPosition()));
            }

        }
    }
}
