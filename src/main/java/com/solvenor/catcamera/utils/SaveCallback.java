/*
 * One of the two methods reports the outcome of a save.
 */
package com.solvenor.catcamera.utils;

import android.net.Uri;

/**
 * Told how saving an image ended: the saved image's Uri, or a failure.
 */
public interface SaveCallback {
    void onSaved(Uri uri);

    void onSaveFailed();
}
