/*
 * Callback receiving the adapter position of a tapped aspect-ratio row.
 */
package com.solvenor.catcamera.adapter.cropper;

public interface OnRatioSelectedListener {
    void onRatioSelected(int position);
}
