/*
 * Has no setters: Gson fills the private fields by reflection and leaves an absent key as null.
 * OverlayFragment.refreshOverlay finds rows by name, and the thumb is shown in the loading dialog
 * during a download.
 */
package com.solvenor.catcamera.frame.models;

/**
 * An overlay image: the file name it is downloaded under, and its thumbnail and full image URLs.
 * Read by Gson from overlays.json.
 */
public class Overlay {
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
