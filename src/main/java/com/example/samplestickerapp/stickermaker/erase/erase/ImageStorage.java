/*
 * Builds timestamped paths in a shared CutPaste folder under the public Pictures directory, saves
 * bitmaps as PNG either to a plain file or through MediaStore, and shares a file with other apps.
 * The static saveDirectory is the only shared state; each path builder checks it and calls
 * ensureSaveDirectory first, so callers need no setup step. Save methods report through
 * ImageSaveCallback, with onFailure for null or recycled bitmaps and failed writes and onSuccess
 * with the resulting Uri.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageStorage {
    public static final String folderName = "CutPaste";
    private static final String TAG = "ImageStorage";
    /**
     * Null until ensureSaveDirectory runs, and rechecked on each path request, so a folder deleted
     * while the app runs is created again.
     */
    public static File saveDirectory = null;

    /**
     * Points saveDirectory at CutPaste inside the public Pictures directory, falling back to the
     * external storage root when that lookup returns null, and creates the folder only when it is
     * absent.
     */
    public static void ensureSaveDirectory() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (externalStoragePublicDirectory == null) {
                externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
            }
            saveDirectory = new File(externalStoragePublicDirectory, folderName);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
        }
    }

    /**
     * Builds a path but creates no file, e.g. _Cut_42.png for timestamp 42; names differ only by
     * the millisecond timestamp, so two calls in the same millisecond return the same path.
     */
    public static String newCutFilePath() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            ensureSaveDirectory();
        }
        return new File(saveDirectory, new StringBuilder()
                .append("_Cut_")
                .append(System.currentTimeMillis())
                .append(".png").toString()).getAbsolutePath();
    }

    /**
     * Same scheme with the prefix _PNG and no trailing underscore, e.g. _PNG42.png.
     */
    public static String newPngFilePath() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            ensureSaveDirectory();
        }
        return new File(saveDirectory, new StringBuilder()
                .append("_PNG")
                .append(System.currentTimeMillis())
                .append(".png").toString()).getAbsolutePath();
    }

    /**
     * Same scheme with the prefix _Paste_, e.g. _Paste_42.png.
     */
    public static String newPastePath() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            ensureSaveDirectory();
        }
        return new File(saveDirectory, new StringBuilder()
                .append("_Paste_")
                .append(System.currentTimeMillis())
                .append(".png").toString()).getAbsolutePath();
    }

    /**
     * Same folder, but an mp4 name of the form sketch42.mp4.
     */
    public static String newVideoPath() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            ensureSaveDirectory();
        }
        return new File(saveDirectory, "sketch" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * Compares against the string value of the mounted state, so read-only media counts as not
     * mounted.
     */
    private boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Inserts a pending MediaStore image row under Pictures/CutPaste, streams the bitmap into it
     * as PNG, then clears the pending flag. A null or recycled bitmap fails at once; past that
     * check the callback is called without a null check, so callers must pass one.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void saveCutToGallery(ContentResolver contentResolver, Bitmap bitmap, final ImageSaveCallback imageSaveCallback) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
            return;
        }
        ContentValues contentValues = new ContentValues();
        // The display name has no extension; the mime_type value marks the item as PNG.
        contentValues.put("_display_name", new StringBuilder().append("_Cut_").append(System.currentTimeMillis()).toString());
        contentValues.put("mime_type", "image/png");
        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "CutPaste");
        // A pending value of 1 keeps the item hidden from other apps while it is being written.
        contentValues.put("is_pending", Integer.valueOf(1));
        // getContentUri with "external" names the same volume as EXTERNAL_CONTENT_URI used by
        // savePasteToGallery.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri("external"), contentValues);
        if (uri != null) {
            try {
                // The try-with-resources block closes the stream before the pending flag is
                // cleared, so the image is fully written when it becomes visible.
                try (OutputStream openOutputStream = contentResolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                }
                contentValues.clear();
                contentValues.put("is_pending", Integer.valueOf(0));
                contentResolver.update(uri, contentValues, null, null);
                imageSaveCallback.onSuccess(uri);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the half-written row so a failed save leaves no pending entry behind.
                contentResolver.delete(uri, null, null);
                imageSaveCallback.onFailure();
            }
        } else {
            // insert returned null, so no row exists and nothing needs deleting.
            imageSaveCallback.onFailure();
        }
    }

    /**
     * Same steps as saveCutToGallery, with a _Paste_ display name.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void savePasteToGallery(ContentResolver contentResolver, Bitmap bitmap, final ImageSaveCallback imageSaveCallback) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", new StringBuilder().append("_Paste_").append(System.currentTimeMillis()).toString());
        contentValues.put("mime_type", "image/png");
        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "CutPaste");
        contentValues.put("is_pending", Integer.valueOf(1));
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            try {
                try (OutputStream openOutputStream = contentResolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                }
                contentValues.clear();
                contentValues.put("is_pending", Integer.valueOf(0));
                contentResolver.update(uri, contentValues, null, null);
                imageSaveCallback.onSuccess(uri);
            } catch (IOException e) {
                e.printStackTrace();
                contentResolver.delete(uri, null, null);
                imageSaveCallback.onFailure();
            }
        } else {
            imageSaveCallback.onFailure();
        }
    }

    /**
     * Writes the bitmap as PNG straight to path and reports a file Uri on success; every callback
     * call here is null-checked, so the callback may be null. The quality value 100 is ignored
     * because PNG is lossless.
     */
    public static void saveToFile(String path, Bitmap bitmap, ImageSaveCallback imageSaveCallback) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
            return;
        }
        try {
            // The parent folder is not created here, so a path inside a missing directory ends in
            // FileNotFoundException and onFailure.
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (imageSaveCallback != null) {
                imageSaveCallback.onSuccess(Uri.fromFile(new File(path)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (imageSaveCallback != null) {
                imageSaveCallback.onFailure();
            }
        }
    }

    /**
     * Offers the file through a send chooser as a FileProvider content Uri; the authority string
     * must match a provider the app declares.
     */
    public static void shareImage(File file, AppCompatActivity appCompatActivity) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        // Lets the receiving app read the content Uri without needing storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("android.intent.extra.STREAM",
                FileProvider.getUriForFile(appCompatActivity, "com.cut.paste.background.changer.provider", file));
        intent.putExtra("android.intent.extra.SUBJECT", "A photo");
        intent.putExtra("android.intent.extra.TEXT",
                "Photo made by\n https://play.google.com/store/apps/details?id=com.example.photoeditor");
        // When no app can handle the send, the method returns without starting anything.
        if (intent.resolveActivity(appCompatActivity.getPackageManager()) != null) {
            appCompatActivity.startActivity(Intent.createChooser(intent, "Share"));
        }
    }
}
