/*
 * Lays out six tool items in a horizontal scrolling strip and reports taps through one listener.
 * Items one, three, four and five form a single-choice group: tapping one resets all four to the
 * normal colour, highlights the tapped item and then notifies the listener. Items two and six act
 * as plain actions that only notify the listener and leave the highlight alone. Item one starts
 * highlighted, and no callback is made for that starting state.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.pastephoto.AppResources;

/**
 * Tools menu layout (paste tools)
 */
public class PasteToolsView extends HorizontalScrollView implements View.OnClickListener {

    private ItemToolView itemOne;
    private ItemToolView itemTwo;
    private ItemToolView itemThree;
    private ItemToolView itemFour;
    private ItemToolView itemFive;
    private ItemToolView itemSix;

    private OnPasteToolsClickListener listener;

    public PasteToolsView(Context context) {
        super(context);
        initialize(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context){
        // A HorizontalScrollView can hold only one direct child, so the inflated layout must have
        // a single root holding the six items.
        View rootView = View.inflate(context, AppResources.layout.view_paste_tools, this);
        setViews(rootView);
        setClickListeners();
        // The starting highlight is set without a callback, and no listener can be attached yet at
        // this point.
        itemOne.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_selected));
    }

    /**
     * Reset the background of the selectable items
     */
    private void resetItemBackgrounds(){
        // Only the four single-choice items are reset; items two and six keep whatever colour they
        // have. The colour is set on the outer ItemToolView, not on its inner background layout.
        itemOne.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_normal));
        itemThree.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_normal));
        itemFour.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_normal));
        itemFive.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_normal));
    }

    private void setClickListeners(){
        // All six items use this view as their click handler, and onClick tells them apart by id.
        itemOne.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemFour.setOnClickListener(this);
        itemFive.setOnClickListener(this);
        itemSix.setOnClickListener(this);
    }

    private void setViews(View rootView){
        itemOne = rootView.findViewById(AppResources.id.item_tool_one);
        itemTwo = rootView.findViewById(AppResources.id.item_tool_two);
        itemThree = rootView.findViewById(AppResources.id.item_tool_three);
        itemFour = rootView.findViewById(AppResources.id.item_tool_four);
        itemFive = rootView.findViewById(AppResources.id.item_tool_five);
        itemSix = rootView.findViewById(AppResources.id.item_tool_six);
    }

    void selectItemOne() {
        resetItemBackgrounds();
        // The reset runs before the highlight so that only one item stays marked. Tapping an item
        // that is already selected still notifies the listener again.
        itemOne.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_selected));
        // Without a listener the highlight still moves, but nothing is reported.
        if (listener != null) {
            listener.onItemOneSelected();
        }
    }

    void selectItemThree() {
        resetItemBackgrounds();
        itemThree.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_selected));
        if (listener != null) {
            listener.onItemThreeSelected();
        }
    }

    /**
     * An action item: the listener is told, and the current highlight is left alone.
     */
    void handleItemSix() {
        if (listener != null) {
            listener.onItemSixSelected();
        }
    }

    /**
     * Also an action item, so no reset and no highlight.
     */
    void handleItemTwo() {
        if (listener != null) {
            listener.onItemTwoSelected();
        }

    }

    /**
     * The same reset, highlight and notify steps as for item one.
     */
    void selectItemFour() {
        resetItemBackgrounds();
        itemFour.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_selected));
        if (listener != null) {
            listener.onItemFourSelected();
        }
    }

    void selectItemFive() {
        resetItemBackgrounds();
        itemFive.setBackgroundColor(getContext().getResources().getColor(AppResources.color.tool_selected));
        if (listener != null) {
            listener.onItemFiveSelected();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match none of the six items are ignored.
        if (view.getId() == AppResources.id.item_tool_one) {
            selectItemOne();
        } else if (view.getId() == AppResources.id.item_tool_three) {
            selectItemThree();
        } else if (view.getId() == AppResources.id.item_tool_six) {
            handleItemSix();
        } else if (view.getId() == AppResources.id.item_tool_two) {
            handleItemTwo();
        } else if (view.getId() == AppResources.id.item_tool_four) {
            selectItemFour();
        } else if (view.getId() == AppResources.id.item_tool_five) {
            selectItemFive();
        }

    }

    public interface OnPasteToolsClickListener {
        void onItemOneSelected();

        void onItemThreeSelected();

        void onItemSixSelected();

        void onItemTwoSelected();

        void onItemFourSelected();

        void onItemFiveSelected();
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks but keeps the highlight
     * working.
     */
    public void setOnPasteToolsClickListener(OnPasteToolsClickListener listener) {
        this.listener = listener;
    }
}
