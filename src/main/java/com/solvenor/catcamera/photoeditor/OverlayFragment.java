/*
 * Overlay picker whose items come from a JSON list saved in EditorPreferences. onCreate builds the
 * adapter over the shared overlays list, then parses the saved JSON on a separate thread, which
 * swaps the results into that list on the UI thread. Picking an overlay sends it to the host's
 * OverlayListener together with an alpha taken from the opacity slider. Later slider moves send
 * the raw progress, and the adapter's add action reports onOverlayRemoved. updateOverlay redraws
 * the row whose name matches.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.overlay.OverlayAdapter;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.utils.EditorPreferences;

import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseFragment implements OverlayAdapter.OnOverlayActionListener {

    /**
     * The adapter holds this same list, so it is only cleared and refilled, never replaced.
     */
    private List<Overlay> overlays = new ArrayList<>();
    private SeekBar seekBar;
    private RecyclerView overlayList;
    private OverlayAdapter adapter;
    private OverlayListener listener;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) listener.onOverlayOpacityChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Runs on a worker thread started in onCreate and only parses JSON. The adapter's list is
     * refilled and the adapter notified on the UI thread, only while the fragment is added to an
     * activity.
     */
    private void loadOverlays() {
        List<Overlay> loaded = new ArrayList<>();
        if(EditorPreferences.hasOverlay()){
            Gson gson = new Gson();
            String overlayString = EditorPreferences.getOverlay();
            List<Overlay> list = gson.fromJson(overlayString, new TypeToken<List<Overlay>>() {
            }.getType());
            loaded.addAll(list);
        }
        if(isAdded() && getActivity()!=null){
            getActivity().runOnUiThread(() -> notifyAdapter(loaded));
        }
    }

    /**
     * Runs on the UI thread; the list is cleared and refilled in place so the adapter's reference
     * stays valid, and then the adapter is notified.
     */
    private void notifyAdapter(List<Overlay> loaded) {
        overlays.clear();
        overlays.addAll(loaded);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAddClick() {
        if (listener != null) listener.onOverlayRemoved();
    }

    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (listener != null) {
            // Alpha is progress over max, e.g. progress 50 with max 100 gives 0.5, and progress 0
            // gives 0.
            float alpha = ((float) seekBar.getProgress()) * 1.0f / ((float) seekBar.getMax());
            listener.onOverlayChanged(overlay, alpha);
        }
    }

    public interface OverlayListener {

        void onOverlayChanged(Overlay overlay, float alpha);

        void onOverlayOpacityChanged(int progress);

        void onOverlayRemoved();
    }

    public static OverlayFragment newInstance() {
        OverlayFragment fragment = new OverlayFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener) {
            listener = (OverlayListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OverlayAdapter(getActivity(), overlays);
        adapter.setListener(this);
        // Parsing starts before the view exists; the adapter is refreshed whenever the results
        // arrive.
        new Thread(this::loadOverlays).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(AppResources.ViewIds.opacitySeekBar);
        overlayList = view.findViewById(AppResources.ViewIds.overlayRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        overlayList.setLayoutManager(layoutManager);
        overlayList.setAdapter(adapter);
        // Set before the listener is attached, so the initial 50 is not sent to the host.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Finds the first overlay with the same name; when none matches, position stays 0 and the
     * first row is redrawn.
     */
    public void updateOverlay(Overlay overlay) {
        int position = 0;
        for (Overlay o : overlays) {
            if (overlay.getName().equals(o.getName())) {
                position = overlays.indexOf(o);
                break;
            }
        }
        if(isAdded()){
            adapter.notifyItemChanged(position);
        }
    }
}
