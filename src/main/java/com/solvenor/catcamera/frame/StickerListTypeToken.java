/*
 * Gives Gson the generic List<StickerCategory> type when StickerFragment parses stored sticker
 * JSON.
 */
package com.solvenor.catcamera.frame;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.List;

class StickerListTypeToken extends TypeToken<List<StickerCategory>> {

    final StickerFragment fragment;

    StickerListTypeToken(StickerFragment fragment) {
        this.fragment = fragment;
    }
}
