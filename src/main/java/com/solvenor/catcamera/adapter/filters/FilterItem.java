/*
 * Describes one filter as Gson loads it from a JSON list, plus a preview bitmap made later. After
 * loading, only pro and the bitmap can change.
 */
package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

/**
 * A filter: a built-in one is a CGE config; a downloaded one is a LUT image (nameBitmap, the file
 * name in filesDir) fetched from path, with a thumbnail URL. Read by Gson from filters.json.
 */
public class FilterItem {
    private String name;
    private String config;
    private String nameBitmap = "";
    private String thumbnail;
    private String path;
    private boolean pro;
    // The preview is made at run time, so Gson leaves it out.
    private transient Bitmap bitmap;

    /**
     * Sets only name and config, so a filter made here has no thumbnail or path, and pro stays
     * false until setPro is called.
     */
    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap is transient, so it stays null after loading until it is set here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
