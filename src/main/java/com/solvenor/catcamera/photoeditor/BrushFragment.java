/*
 * Tool panel that turns a size slider, a brush list and a colour button into calls on the host's
 * BrushListener. onAttach keeps the host. onCreate builds the brush list adapter with entry 1
 * preselected. onViewCreated binds the views and wires the handlers; when a host exists, it also
 * hands the host's DrawingView to the preview BrushView and sets the drawing's brush index to 1 so
 * that both start on the same brush. Each slider move, list pick and colour tap is passed to the
 * host unchanged.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dalnono.drawingview.BrushView;
import com.dalnono.drawingview.DrawingView;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.IconLabelAdapter;
import com.solvenor.catcamera.commom.BaseFragment;

/**
 * Brush tool panel. It reports size changes, brush selection and colour requests to the hosting
 * activity, which must implement BrushListener.
 */
public class BrushFragment extends BaseFragment {

    private SeekBar sizeSeekBar;
    private BrushView brushView;
    private RecyclerView brushList;
    private IconLabelAdapter adapter;
    DrawingView drawingView;
    private BrushListener listener;

    /**
     * Passes every progress change to the host as the new brush size, whether it came from the
     * user or from setBrushSize; the fromUser flag is ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            listener.onBrushSizeChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Must run after the layout is inflated; the three view fields stay null until onViewCreated
     * calls this.
     */
    private void bindViews(View rootView) {
        sizeSeekBar = rootView.findViewById(AppResources.ViewIds.brushSizeSeekBar);
        brushView = rootView.findViewById(AppResources.ViewIds.brushView);
        brushList = rootView.findViewById(AppResources.ViewIds.brushRecyclerView);
    }

    /**
     * The adapter position is passed through as the brush index, so the list order must match the
     * host's brush order.
     */
    private IconLabelAdapter.OnItemSelectedListener brushSelectListener = new IconLabelAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            listener.onBrushTypeChanged(position);
        }
    };

    public BrushFragment() {
    }

    private void onColorClicked(View view) {
        requestBrushColor();
    }

    public interface BrushListener {
        DrawingView getDrawingView();

        void onBrushSizeChanged(int size);

        void onBrushTypeChanged(int brushIndex);

        void onBrushColorClick();
    }

    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement BrushListener.
        if (context instanceof BrushListener) {
            listener = (BrushListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new IconLabelAdapter(getContext());
        adapter.setOnItemSelectedListener(brushSelectListener);
        // Position 1 here matches setCurrentIndex(1) in onViewCreated, so the highlighted list
        // entry and the active brush start out the same.
        adapter.setSelectedPosition(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The colour button goes through requestBrushColor, which does not check for a host.
        view.findViewById(AppResources.ViewIds.brushConfirmButton).setOnClickListener(this::onColorClicked);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        brushList.setAdapter(adapter);
        // Without a host, the preview gets no DrawingView and the drawing's brush index is left
        // unchanged.
        if (listener != null){
            drawingView = listener.getDrawingView();
            brushView.setDrawingView(drawingView);
            drawingView.getBrushSettings().setCurrentIndex(1);
        }else{
            brushView.setDrawingView(null);
        }
    }

    public void requestBrushColor() {
        listener.onBrushColorClick();
    }

    /**
     * Setting progress fires the slider listener, so the host also receives onBrushSizeChanged
     * with this value; call only after onViewCreated has bound the slider.
     */
    public void setBrushSize(int size) {
        sizeSeekBar.setProgress(size);
    }
}
