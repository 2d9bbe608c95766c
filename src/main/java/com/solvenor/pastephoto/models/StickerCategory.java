/*
 * Gson model of one sticker category. The drawable field is transient, so Gson neither reads nor
 * writes it, and it stays null until setDrawable is called.
 */
package com.solvenor.pastephoto.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named list of stickers. Read by Gson; the icon drawable is set at run time.
 */
public class StickerCategory {
    private String name;
    private List<StickerIcon> list;
    private transient Drawable drawable;

    public String getName() {
        return name;
    }

    public List<StickerIcon> getList() {
        return list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
