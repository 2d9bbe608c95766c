/*
 * EraserActivity implements it to return the saved Uri or show a failure toast.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.net.Uri;

/**
 * Told by ImageStorage whether an image was saved, and where.
 */
public interface ImageSaveCallback {
    void onSuccess(Uri uri);

    void onFailure();
}
