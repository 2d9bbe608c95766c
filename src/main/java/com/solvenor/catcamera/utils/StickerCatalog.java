/*
 * Builds sticker categories from asset folders and lists bundled font files. Each category factory
 * names the category, loads its tab icon, then lists one assets folder. Every file in that folder
 * becomes a StickerIcon whose thumbnail and full image share the same asset path. listFontNames
 * takes no Context; it works from a static AssetManager that init must set before the first call.
 */
package com.solvenor.catcamera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {
    private static final String TAG = "StickerCatalog";
    /**
     * Cached by init from the first Context it receives. Later calls keep that first manager.
     */
    private static AssetManager assets;

    public static StickerCategory createCatFaceCategory(Context context) {
        // A null context yields no category at all rather than an empty one.
        if (context == null) return null;
        StickerCategory stickerCategory = new StickerCategory();
        stickerCategory.setName("Cat Face");
        stickerCategory.setDrawable(DrawableLoader.loadDrawable(context, AppResources.DrawableIds.catFaceIcon));
        String whereTo = "stickers/cat_face";
        String[] listAssets;
        try {
            listAssets = context.getAssets().list(whereTo);
            List<StickerIcon> icons = new ArrayList<>();
            // setList is called only when the folder has at least one entry. For an empty folder,
            // or on IOException, the category is returned with just its name and icon.
            if (listAssets != null && listAssets.length > 0) {
                for (String iconName : listAssets) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(iconName);
                    // Paths are relative to the assets root. For example, an entry a.png becomes
                    // stickers/cat_face/a.png for both thumb and full.
                    icon.setThumb(whereTo + '/' + iconName);
                    icon.setFull(whereTo + '/' + iconName);
                    icon.setFromAssets(true);
                    icons.add(icon);
                }
                stickerCategory.setList(icons);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickerCategory;
    }
    public static StickerCategory createDogFaceCategory(Context context) {
        // Same steps as createCatFaceCategory, reading stickers/dog_face instead.
        if (context == null) return null;
        StickerCategory stickerCategory = new StickerCategory();
        stickerCategory.setName("Dog Face");
        stickerCategory.setDrawable(DrawableLoader.loadDrawable(context, AppResources.DrawableIds.dogFaceIcon));
        String whereTo = "stickers/dog_face";
        String[] listAssets;
        try {
            listAssets = context.getAssets().list(whereTo);
            List<StickerIcon> icons = new ArrayList<>();
            if (listAssets != null && listAssets.length > 0) {
                for (String iconName : listAssets) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(iconName);
                    icon.setThumb(whereTo + '/' + iconName);
                    icon.setFull(whereTo + '/' + iconName);
                    icon.setFromAssets(true);
                    icons.add(icon);
                }
                stickerCategory.setList(icons);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickerCategory;
    }



    /**
     * Returns bare file names inside the assets font folder. It returns null when init has not run
     * or when listing fails.
     */
    public static String[] listFontNames() {
        if (assets == null) {
            Log.e(TAG, "Please init first!");
            return null;
        }
        String[] listAsset = null;
        try {
            listAsset = assets.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listAsset;
    }

    public static void init(Context context) {
        // Only the first call stores anything, which makes repeated init calls harmless.
        if (assets == null) assets = context.getAssets();
    }

}
