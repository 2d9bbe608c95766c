/*
 * Shows the stored overlays in a two-row grid that scrolls sideways, read from the JSON list in
 * EditorPreferences, together with an alpha bar and a remove button. Each action goes to the
 * host's OverlayPanelListener, which onAttach captures and which may be absent, in which case
 * every action is dropped. The alpha field outlives the view, so every pick sends the bar's
 * current alpha along with the overlay. refreshOverlay lets the host rebind a row once its
 * download finishes.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.utils.EditorPreferences;

import java.util.List;

/**
 * Overlay panel: a grid of the stored overlays, an alpha bar (0 to 255) and a remove button.
 * Picks, alpha changes and removal go to the host activity when it implements
 * OverlayPanelListener.
 */
public class OverlayFragment extends BaseFragment implements OverlayAdapter.OnOverlayClickListener {

    /**
     * Created in onCreateView; refreshOverlay reads it, so that method may only run once the view
     * exists.
     */
    private OverlayAdapter adapter;
    private SeekBar alphaBar;
    /**
     * Null when the host does not implement OverlayPanelListener; every callback checks for that.
     */
    private OverlayPanelListener listener;
    // Kept on the fragment so the bar reopens where it was left.
    private int alpha = 128;

    public interface OverlayPanelListener {
        void onOverlaySelected(Overlay overlay);

        void onOverlayTransparencyChanged(int alpha);

        void onOverlayCleared();
    }

    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayPanelListener) {
            listener = (OverlayPanelListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.fragment_frame_overlay, container, false);
        RecyclerView overlayList = rootView.findViewById(AppResources.ViewIds.recycler_overlays);
        alphaBar = rootView.findViewById(AppResources.ViewIds.seek_overlay_alpha);
        rootView.findViewById(AppResources.ViewIds.btn_overlay_remove).setOnClickListener(v -> onRemoveClick());

        adapter = new OverlayAdapter(getContext());
        adapter.setOnOverlayClickListener(this);
        overlayList.setAdapter(adapter);
        // Two rows that scroll sideways.
        overlayList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        // With no stored list, the grid stays empty.
        if (EditorPreferences.hasOverlay()) {
            // The anonymous TypeToken subclass keeps List<Overlay> as the generic type that Gson
            // fills.
            List<Overlay> overlays = new Gson().fromJson(EditorPreferences.getOverlay(), new TypeToken<List<Overlay>>() {
            }.getType());
            adapter.setOverlays(overlays);
        }

        // The max is set before the progress because a SeekBar's default max is 100, which would
        // clamp 128 down to 100.
        alphaBar.setMax(255);
        alphaBar.setProgress(alpha);
        // The listener is attached after setProgress, so restoring the bar sends no alpha to the
        // host.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored even when there is no host, so a later pick uses this value.
                alpha = progress;
                if (listener != null) {
                    listener.onOverlayTransparencyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return rootView;
    }

    /**
     * The host shows a picked overlay at the bar's alpha, so a pick after a removal is visible
     * again.
     */
    @Override
    public void onOverlayClick(int position) {
        if (listener != null) {
            listener.onOverlaySelected(adapter.getOverlay(position));
            listener.onOverlayTransparencyChanged(alpha);
        }
    }

    private void onRemoveClick() {
        if (listener != null) {
            // Only the image is cleared; the alpha stays for the next pick.
            listener.onOverlayCleared();
        }
    }

    /**
     * Rebinds the row of the overlay with the same name, so its lock clears once it is
     * downloaded.
     */
    public void refreshOverlay(Overlay overlay) {
        List<Overlay> overlays = adapter.getOverlays();
        // Every row with a matching name is rebound, so duplicates in the stored list all update.
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).getName().equals(overlay.getName())) {
                adapter.notifyItemChanged(i);
            }
        }
    }
}
