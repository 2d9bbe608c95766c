package com.dalnono.drawingview.brushes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the active brush index and one color shared by all brushes. Every setter that changes a
 * brush notifies the listeners afterwards.
 */
public class BrushSettings {
    /**
     * Starts at 1, so the brush at index 1 in the store is current until setCurrentIndex is
     * called.
     */
    private int activeIndex=1;
    private int color=Color.BLACK;
    private BrushStore strokeStore;

    private List<BrushChangeListener> listeners=new ArrayList<>();
    BrushSettings(BrushStore strokeStore){
        this.strokeStore=strokeStore;
    }

    /**
     * Listeners run in the order they were added. A listener added twice runs twice.
     */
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

    public int getStrokeColor(int type){
        return strokeStore.getBrush(type).getStrokeColor();
    }

    public int getStrokeType(int type){
        return strokeStore.getBrush(type).getStrokeType();
    }

    public float getStrokeSize(int type){
        return strokeStore.getBrush(type).getStrokeSize();
    }
    BrushStore getStrokeStore(){
        return strokeStore;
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


    public void setStrokeStyle(int type,int color,int strokeType){
        strokeStore.getBrush(type).setStrokeStyle(color,strokeType);
        notifyListeners();
    }

    public void setStrokeSize(int type,float size){
        // Sizes from 0 to 2 inclusive pass. A rejected size leaves the brush unchanged and
        // notifies no listener.
        if(size>2 || size<0)
            throw new IllegalArgumentException("Size must be between 0 and 1");
        strokeStore.getBrush(type).setStrokeSize(size);
        notifyListeners();
    }


    public void setColor(int color) {
        this.color = color;
        strokeStore.getBrush(activeIndex).setColor(this.color);
        notifyListeners();
    }

    public void setCurrentIndex(int type){
        this.activeIndex=type;
        // Pushes the shared color into the newly selected brush, so a color set earlier through
        // setStrokeStyle for that brush is replaced.
        strokeStore.getBrush(type).setColor(color);
        notifyListeners();
    }

    public void setCurrentSize(float size) {
        setStrokeSize(activeIndex,size);
    }
}
