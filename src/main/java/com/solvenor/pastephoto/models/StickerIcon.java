/*
 * Gson model of one sticker; its name is the file name under the files folder that getStickerFile
 * and downloadSticker use.
 */
package com.solvenor.pastephoto.models;

/**
 * One remote sticker: its thumbnail and full image URLs and the file name it is downloaded under.
 * Read by Gson.
 */
public class StickerIcon {
    private String name;
    private String thumb;
    private String full;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFull() {
        return full;
    }
}
