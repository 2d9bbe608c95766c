/*
 * Has no setters: Gson fills the private fields by reflection and leaves a key that is absent from
 * the JSON as null. FreeStyleActivity shows the thumb in the loading dialog while the full image
 * downloads.
 */
package com.solvenor.catcamera.frame.models;

/**
 * A background image: the file name it is downloaded under, and its thumbnail and full image URLs.
 * Read by Gson from backgrounds.json.
 */
public class Background {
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
