/*
 * Lists overlay thumbnails loaded with Glide. When ImageFileHelper reports an overlay as not
 * downloaded, its thumbnail is dimmed with a mask color filter and a lock is shown. The adapter
 * owns its overlay list, which starts empty and is replaced wholesale by setOverlays. A tap on a
 * thumbnail reports only the adapter position to OnOverlayClickListener, so the receiver resolves
 * the overlay itself, for example through getOverlay.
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
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.utils.ImageFileHelper;

import java.util.ArrayList;
import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    private List<Overlay> overlays;
    private Context context;

    private OnOverlayClickListener listener;

    public OverlayAdapter(Context context) {
        this.context = context;
        // Created here and never reassigned, since setOverlays refills this same list.
        overlays = new ArrayList<>();
    }

    public Overlay getOverlay(int position) {
        // Positions past the end return null; for example, position 5 in a 5-item list. Negative
        // positions are not checked.
        return position < overlays.size() ? overlays.get(position) : null;

    }

    /**
     * Returns the adapter's own list, so changing it alters what is shown without any notify call.
     */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    @Override
    public int getItemCount() {
        return overlays == null ? 0 : overlays.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        holder.onBind();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_overlay, parent, false);
        return new OverlayViewHolder(view);
    }

    public void setOnOverlayClickListener(OnOverlayClickListener listener) {
        this.listener = listener;
    }

    public void setOverlays(List<Overlay> list) {
        overlays.clear();
        // Copies the given entries, so the caller's list stays independent of the adapter.
        overlays.addAll(list);
        notifyDataSetChanged();
    }

    class OverlayViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private ImageView lockIcon;

        private OverlayViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(AppResources.ViewIds.img_overlay_thumb);
            lockIcon = itemView.findViewById(AppResources.ViewIds.img_lock);

            // Only the thumbnail image takes clicks.
            thumb.setOnClickListener(v -> onItemClick());
        }

        private void onBind() {
            // Reads the list by current adapter position; a null entry leaves the views untouched.
            Overlay item = overlays.get(getAdapterPosition());
            if (item != null) {
                Glide.with(context)
                        .load(item.getThumb())
                        .into(thumb);

                if (ImageFileHelper.isOverlayDownloaded(context, item)) {
                    lockIcon.setVisibility(View.GONE);
                    // Both branches set the lock and the color filter, so a recycled view that
                    // last showed a locked overlay is cleared.
                    thumb.setColorFilter(Color.TRANSPARENT);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                    thumb.setColorFilter(context.getResources().getColor(AppResources.ColorRes.lock_mask));
                }
            }
        }

        void onItemClick() {
            if (listener != null) {
                // Reports the position, not the overlay; with no listener set, taps are ignored.
                listener.onOverlayClick(getAdapterPosition());
            }

        }
    }

    public interface OnOverlayClickListener {
        void onOverlayClick(int position);
    }
}
