/*
 * Supplies the List<Background> type so Gson can read a background list. It also carries the
 * BackgroundFragment that created it.
 */
package com.solvenor.catcamera.frame;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Background;

import java.util.List;

/**
 * Subclassing keeps the generic List<Background> type available to Gson at runtime.
 */
class BackgroundListTypeToken extends TypeToken<List<Background>> {

    final BackgroundFragment fragment;

    /**
     * Package-private, so only code in the frame package makes these tokens.
     */
    BackgroundListTypeToken(BackgroundFragment fragment) {
        this.fragment = fragment;
    }
}
