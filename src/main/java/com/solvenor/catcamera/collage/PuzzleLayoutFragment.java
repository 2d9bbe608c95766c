/*
 * Shows the collage layouts available for a given number of pieces in a two-row horizontal grid.
 * newInstance stores the piece count, onCreate reads it, onCreateView builds a LayoutAdapter over
 * the fragment's own list, and onViewCreated loads the layouts off the main thread. Loaded items
 * replace the list contents in place before the adapter is notified, so fragment and adapter keep
 * sharing one list. Selections go straight from the adapter to the host activity when it
 * implements OnLayoutSelectListener.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayoutFragment extends BaseFragment {

    public static final String PIECE_COUNT = "piece_count";
    public static final String POSITION_LAYOUT_SELECT = "position_layout_select";

    private RecyclerView recyclerView;
    private LayoutAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so it must be edited in place, not
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<LayoutItem> layouts = new ArrayList<>();
    /**
     * Index flagged as selected when items are built; 0 unless the arguments carry
     * POSITION_LAYOUT_SELECT.
     */
    private int selectedPosition = 0;
    private int pieceCount;
    private LayoutAdapter.OnLayoutSelectListener listener;

    private Single<List<LayoutItem>> createLayoutsSource(int pieceCount) {
        // The list is built only when subscribed, so the work runs on whatever scheduler
        // loadLayouts picks.
        return Single.create(emitter -> buildLayoutItems(pieceCount, emitter));
    }

    private void loadLayouts(int pieceCount) {
        // Layouts are built on the io scheduler and delivered on the main thread, where the
        // adapter may be touched; the subscription goes to the base fragment's addDisposables.
        addDisposables(
                createLayoutsSource(pieceCount)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showLayouts)
        );
    }

    private void buildLayoutItems(int pieceCount, SingleEmitter emitter) throws Throwable {
        List<LayoutItem> items = new ArrayList<>();
        List<PuzzleLayout> puzzleLayouts = PuzzleUtils.getLayoutsForCount(pieceCount);
        for (int i = 0; i < puzzleLayouts.size(); i++) {
            // Flags only the item whose index equals selectedPosition; if that index is past the
            // end no item is flagged and the adapter's lookup falls back to 0.
            items.add(new LayoutItem(puzzleLayouts.get(i), i == selectedPosition));
        }
        emitter.onSuccess(items);
    }

    private void showLayouts(List items) throws Throwable {
        // Replaced in place so the adapter's reference to this list stays current.
        layouts.clear();
        layouts.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public static PuzzleLayoutFragment newInstance(int pieceCount) {

        Bundle bundle = new Bundle();
        bundle.putInt(PIECE_COUNT, pieceCount);

        PuzzleLayoutFragment fragment = new PuzzleLayoutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayoutAdapter.OnLayoutSelectListener) {
            listener = (LayoutAdapter.OnLayoutSelectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            if (getArguments().containsKey(PIECE_COUNT)) {
                // When the key is missing, pieceCount keeps its field default of 0.
                pieceCount = getArguments().getInt(PIECE_COUNT, 1);
            }
            if (getArguments().containsKey(POSITION_LAYOUT_SELECT)) {
                selectedPosition = getArguments().getInt(POSITION_LAYOUT_SELECT, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_puzzle_layout, container, false);
        recyclerView = view.findViewById(AppResources.ViewIds.recycler_view_layouts);
        adapter = new LayoutAdapter(getContext(), layouts);
        adapter.setLayoutSelectListener(this.listener);
        recyclerView.setAdapter(adapter);
        // Empties the shared list so a recreated view does not show items from an earlier load
        // before loadLayouts refills it.
        layouts.clear();
        // With horizontal orientation the span count of 2 means two rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadLayouts(pieceCount);
    }

    public void refreshItem(int pos) {
        // Relies on onCreateView having run, since the adapter is created there.
        adapter.notifyItemChanged(pos);
    }

}
