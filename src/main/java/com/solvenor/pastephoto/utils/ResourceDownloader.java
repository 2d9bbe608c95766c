/*
 * Static helpers that store the paste screen's bundled JSONs in AppPreferences, parse background
 * lists, and map backgrounds and stickers to files. Every path starts at getFilesDir: a sticker or
 * flat background lives at files/name, a category background at files/category/name. The
 * isDownloaded checks only test that these files exist. The download methods hand the relative
 * name and the full-image URL to ImageFileHelper.downloadIfConnected, whose callback reports
 * start, progress and the result.
 */
package com.solvenor.pastephoto.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.utils.DownloadProgress;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The paste screen's data and downloads, after ImageFileHelper: downloads go through its
 * downloadIfConnected into the files folder. A sticker is stored under its name, a background under
 * its category's folder.
 */
public class ResourceDownloader {
    private static final String BACKGROUND_ASSETS = "Background";

    /**
     * Reads the whole asset into memory as UTF-8; returns null when the asset cannot be opened or
     * read.
     */
    private static String readAssetText(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end, and only count bytes are written per pass, so a short
            // last chunk adds no stray bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the bundled JSONs of the paste screen, each only while none is stored.
     */
    public static void loadDefaultJsons(Context context) {
        // Initialises here, so storing works even if RemoteConfigHelper.init has not run.
        AppPreferences.init(context);
        // Each key is checked on its own, so a JSON already stored is never overwritten by the
        // bundled one.
        if (!AppPreferences.hasCountryBackgroundJson()) {
            AppPreferences.setCountryBackgroundJson(readAssetText(context, "pastephoto/country_backgrounds.json"));
        }
        if (!AppPreferences.hasRemoveBackgroundJson()) {
            AppPreferences.setRemoveBackgroundJson(readAssetText(context, "pastephoto/freestyle_backgrounds.json"));
        }
        if (!AppPreferences.hasStickerJson()) {
            AppPreferences.setStickerJson(readAssetText(context, "pastephoto/stickers.json"));
        }
    }

    /**
     * The backgrounds under the category's key of the country JSON; empty when the key is absent.
     */
    public static List<Background> parseBackgrounds(String countryJson, String category) {
        Gson gson = new Gson();
        // Example: for {"X":[...]} and category "X" the array is parsed; for category "Y" get
        // returns null and the method returns an empty list.
        JsonElement backgrounds = gson.fromJson(countryJson, JsonObject.class).get(category);
        if (backgrounds == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken keeps the generic type, so Gson builds Background objects rather
        // than maps.
        return gson.fromJson(backgrounds, new TypeToken<List<Background>>() {
        }.getType());
    }

    /**
     * One background per file under assets/Background/.
     */
    public static List<Background> loadAssetBackgrounds(Context context) {
        List<Background> backgrounds = new ArrayList<>();
        try {
            // Each file name becomes a Background with only name and fromAssets set; thumb and
            // full stay null.
            for (String name : context.getAssets().list(BACKGROUND_ASSETS)) {
                Background background = new Background();
                background.setName(name);
                background.setFromAssets(true);
                backgrounds.add(background);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return backgrounds;
    }

    public static File getBackgroundFile(Context context, Background background) {
        // The flat location without a category folder, checked before the category one on the
        // paste screen.
        return new File(context.getFilesDir(), background.getName());
    }

    public static File getFile(Context context, String countryCode, String fileName) {
        // Example: countryCode "X" and fileName "b.png" give files/X/b.png.
        return new File(new File(context.getFilesDir(), countryCode), fileName);
    }

    public static File getStickerFile(Context context, StickerIcon stickerIcon) {
        return new File(context.getFilesDir(), stickerIcon.getName());
    }

    public static boolean isBackgroundDownloaded(Context context, Background background) {
        return getBackgroundFile(context, background).exists();
    }

    public static boolean isFileDownloaded(Context context, String countryCode, String fileName) {
        return getFile(context, countryCode, fileName).exists();
    }

    public static boolean isStickerDownloaded(Context context, StickerIcon stickerIcon) {
        return getStickerFile(context, stickerIcon).exists();
    }

    public static void downloadSticker(Activity activity, StickerIcon stickerIcon, DownloadProgress.DownloadCallback downloadCallback) {
        ImageFileHelper.downloadIfConnected(activity, stickerIcon.getName(), stickerIcon.getFull(), downloadCallback);
    }

    /**
     * Downloads the background into its category's folder, where isFileDownloaded looks.
     */
    public static void downloadBackground(Activity activity, String countryCode, Background background, DownloadProgress.DownloadCallback downloadCallback) {
        // Creates the category folder before the download writes into it; mkdirs does nothing when
        // it already exists.
        getFile(activity, countryCode, background.getName()).getParentFile().mkdirs();
        // The relative name is joined with File.separator, so the file lands at the same path
        // getFile builds.
        ImageFileHelper.downloadIfConnected(activity, countryCode + File.separator + background.getName(), background.getFull(), downloadCallback);
    }
}
