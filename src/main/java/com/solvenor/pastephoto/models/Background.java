/*
 * Gson model of one background entry. ResourceDownloader builds asset entries by hand with setName
 * and setFromAssets, while JSON entries fill every field. The paste screen chooses the asset,
 * stored-file or download path from fromAssets and name.
 */
package com.solvenor.pastephoto.models;

/**
 * A background image: a file under assets/Background/ (fromAssets), or a remote one with its
 * thumbnail and full image URLs and the file name it is downloaded under. Read by Gson.
 */
public class Background {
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

    public String getFull() {
        return full;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
