/*
 * Holds the active brush index (starting at 1) and one shared colour, and passes per-index stroke
 * queries and edits through to a BrushStore. Every setter fires all registered listeners
 * synchronously, in the order they were added. Selecting a brush copies the shared colour onto it,
 * so the colour follows the user from brush to brush.
 */
package com.dalnono.drawingview.brushes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BrushSettings {
    private int activeIndex=1;
    private int color=Color.BLACK;
    private BrushStore brushStore;

    /**
     * Duplicates are not filtered, so a listener added twice runs twice for each change.
     */
    private List<BrushChangeListener> listeners=new ArrayList<>();
    BrushSettings(BrushStore brushStore){
        this.brushStore=brushStore;
    }

    private void notifyListeners(){
        for(BrushChangeListener listener:listeners){
            listener.onChanged();
        }
    }

    public void addListener(BrushChangeListener listener){
        listeners.add(listener);
    }

    public interface BrushChangeListener{
        void onChanged();
    }

    public int getStrokeColor(int index){
        return brushStore.getBrush(index).getStrokeColor();
    }

    public int getStrokeType(int index){
        return brushStore.getBrush(index).getStrokeType();
    }

    public float getStrokeSize(int index){
        return brushStore.getBrush(index).getStrokeSize();
    }
    BrushStore getBrushStore(){
        return brushStore;
    }

    public int getColor() {
        return color;
    }

    public int getCurrentIndex(){
        return activeIndex;
    }

    public float getCurrentSize() {
        return getStrokeSize(activeIndex);
    }


    public void setStrokeStyle(int index,int color,int strokeType){
        brushStore.getBrush(index).setStrokeStyle(color,strokeType);
        notifyListeners();
    }

    /**
     * The accepted range is 0 to 2 inclusive. For example, 2.0 passes and 2.5 throws before the
     * brush or any listener is touched.
     */
    public void setStrokeSize(int index,float size){
        if(size>2 || size<0)
            throw new IllegalArgumentException("Size must be between 0 and 1");
        brushStore.getBrush(index).setStrokeSize(size);
        notifyListeners();
    }


    /**
     * Only the active brush gets the new colour. Other brushes pick it up when setCurrentIndex
     * selects them.
     */
    public void setColor(int color) {
        this.color = color;
        brushStore.getBrush(activeIndex).setColor(this.color);
        notifyListeners();
    }

    /**
     * The index is stored first, then the newly active brush takes the shared colour, and
     * listeners fire once.
     */
    public void setCurrentIndex(int index){
        this.activeIndex=index;
        brushStore.getBrush(index).setColor(color);
        notifyListeners();
    }

    /**
     * Goes through setStrokeSize, so the same range check and single notification apply.
     */
    public void setCurrentSize(float size) {
        setStrokeSize(activeIndex,size);
    }
}
