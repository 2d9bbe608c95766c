/*
 * Pairs one saved image's display name with its Uri.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.net.Uri;

public class MediaItem {
    String name;
    Uri uri;

    public MediaItem(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }
}
