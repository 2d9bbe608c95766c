/*
 * Groups stickers under a name. Gson fills name and list, while the icon drawable stays null until
 * setDrawable is called.
 */
package com.solvenor.catcamera.adapter.sticker.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named list of stickers with an icon. Read by Gson from newsticker.json.
 */
public class StickerCategory {
    private String name;
    private List<StickerIcon> list;
    // The icon is a resource set at run time, so Gson leaves it out.
    private transient Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is returned as it is, so changes made by the caller alter this category.
     */
    public List<StickerIcon> getList() {
        return list;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
