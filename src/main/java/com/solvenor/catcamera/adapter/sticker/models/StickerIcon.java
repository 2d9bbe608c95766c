/*
 * Plain holder with getters and setters for the fields Gson fills from JSON. fromAssets defaults
 * to false, so a sticker whose JSON leaves it out counts as remote.
 */
package com.solvenor.catcamera.adapter.sticker.models;

/**
 * One sticker: an asset path (fromAssets) or, for a remote one, thumbnail and full image URLs and
 * the file name it is downloaded under. Read by Gson from newsticker.json.
 */
public class StickerIcon {
    private String name;
    private String thumb;
    private String full;
    private boolean fromAssets;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    /**
     * When true, name is an asset path; otherwise name is the file name the full image is
     * downloaded under.
     */
    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
