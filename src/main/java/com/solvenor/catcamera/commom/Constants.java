/*
 * Holds the prefix that turns the file name of a downloaded lookup image into a filter config.
 */
package com.solvenor.catcamera.commom;

public class Constants {
    /**
     * Put before a downloaded LUT's file name to make a filter config; the renderer asks the
     * LoadImageCallback for the image by that name.
     */
    public static final String FILTER_CONFIG_PREFIX = "@adjust lut ";
}
