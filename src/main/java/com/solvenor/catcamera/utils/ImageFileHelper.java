/*
 * Saves rendered views and bitmaps as image files or MediaStore entries, shares a saved image
 * through a send chooser, and downloads asset files (backgrounds, filters, frames, overlays,
 * sticker icons) into the app's private files directory. Every download goes through
 * downloadIfConnected. That method fires onStart, checks connectivity, then runs downloadFile on a
 * new thread, which posts progress and the final outcome back to the UI thread through the
 * Activity. The is...Downloaded and get...Path methods resolve the same files-dir name the
 * download wrote, so the two must keep using the same name per asset type. Output JPEG paths come
 * from the static saveDirectory, which createOutputImagePath creates on first use.
 */
package com.solvenor.catcamera.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ImageFileHelper {

    /**
     * Shared output folder for saved JPEGs. It stays null until createSaveDirectory runs, and
     * createOutputImagePath calls that lazily.
     */
    public static File saveDirectory;

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * connected. With no active network the result is false.
     */
    private static boolean isNetworkConnected(final Context context) {
        boolean connected = false;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnected();
        }

        return connected;
    }

    /**
     * Deletes the entries directly inside the cache "tmp" folder that createTempFile fills, and
     * leaves the folder itself in place.
     */
    private static void clearTempFiles(Context context){
        File temp = new File(context.getCacheDir(), "tmp");
        if (temp.exists()){
            File [] allFiles = temp.listFiles();
            if(allFiles.length > 0) {
                for (File file : allFiles) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Computes the percentage in long arithmetic, so done * 100 cannot overflow an int on large
     * files. For example, 512 bytes done of 2048 gives 51200 / 2048 = 25.
     */
    private static void reportProgress(DownloadProgress.DownloadCallback downloadCallback, long done, int total){
        downloadCallback.onProgress((int) (done * 100L / total));
    }

    /**
     * Passes false as the first argument, while the offline path in downloadIfConnected passes
     * true, so a callback can tell an I/O failure from having no network.
     */
    private static void reportError(DownloadProgress.DownloadCallback downloadCallback, IOException e){
        downloadCallback.onFailure(false, e.getMessage());
    }

    /**
     * Throws for names that resolve outside the files dir after canonicalization, such as "../x"
     * or an absolute path. The appended separator stops a sibling folder like "files2" from
     * matching the "files" prefix.
     */
    private static File resolveInFilesDir(Context context, String fileName) throws IOException {
        File baseDir = context.getFilesDir();
        File target = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * Runs on a worker thread. It streams the URL into the files dir in 1 KB chunks and posts
     * every progress update and the final outcome to the UI thread through the activity. Any
     * IOException, including a name rejected by resolveInFilesDir, ends in onFailure.
     */
    private static void downloadFile(String downloadUrl, Activity activity, String fileName, DownloadProgress.DownloadCallback downloadCallback){
        File outputFile = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            outputFile = resolveInFilesDir(activity, fileName);
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            // The server-reported size, used as the denominator for every progress update.
            int fileLength = connection.getContentLength();

            input = new BufferedInputStream(connection.getInputStream(), 8192);
            output = new FileOutputStream(outputFile);
            byte data[] = new byte[1024];
            long totalDown = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                totalDown+=count;
                if(downloadCallback != null) {
                    // Copies the count into an effectively final local, because the lambda cannot
                    // capture the changing totalDown.
                    long finalTotalDown = totalDown;
                    activity.runOnUiThread(() -> reportProgress(downloadCallback, finalTotalDown, fileLength));
                }
                output.write(data, 0, count);

            }

            // The streams are closed here only on the success path; the catch block closes them
            // when a read or write fails.
            output.flush();
            output.close();
            input.close();

            if(downloadCallback != null){
                activity.runOnUiThread(() -> downloadCallback.onSuccess());
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            // A partly written file would pass for a downloaded one.
            if (output != null) {
                // output is assigned only after the file was opened, so a rejected name or a
                // failed connection leaves nothing on disk to delete.
                outputFile.delete();
            }
            if(downloadCallback != null){
                activity.runOnUiThread(() -> reportError(downloadCallback, e));
            }
        }
    }

    /**
     * Writes the bitmap as PNG to outputPath, replacing any existing file, then asks the media
     * scanner to index it and reports its file Uri. An empty path or a null bitmap fails before
     * anything touches disk. PNG is lossless, so compress ignores quality. Only a
     * FileNotFoundException from opening the file leads to onSaveFailed.
     */
    public static void saveBitmapAsPng(Context context, Bitmap bitmap, String outputPath, int quality, SaveCallback saveCallback) {
        if (TextUtils.isEmpty(outputPath) || bitmap == null) {
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
            return;
        }

        File file = new File(outputPath);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream);
            context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            if (saveCallback != null) {
                saveCallback.onSaved(Uri.fromFile(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders the view with captureView and writes it as JPEG to outputPath. The captured bitmap
     * is local to this call and is recycled in finally on both the success and failure paths.
     */
    public static void saveViewAsJpeg(View view, String outputPath, int jPegQuality, SaveCallback saveCallback) {
        if (TextUtils.isEmpty(outputPath)) {
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
            return;
        }

        File file = new File(outputPath);

        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = null;
        try {
            bitmap = captureView(view);
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, jPegQuality, fileOutputStream);
            view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            if (saveCallback != null) {
                saveCallback.onSaved(Uri.fromFile(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
        } finally {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inserts a MediaStore row under Pictures/CutPaste named with the current millis, writes the
     * view as PNG through the resolver, then clears IS_PENDING. A null view or a null Uri from
     * insert reports onSaveFailed.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void saveViewToMediaStore(ContentResolver contentResolver, View view, int quality, SaveCallback saveCallback) {
        if (view == null) {
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
            return;
        }
        Bitmap bitmap = captureView(view);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "CutPaste_" + System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "CutPaste");
        // While IS_PENDING is 1 the entry is hidden from other apps, so they never see a
        // half-written image.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                outputStream.close();

                // Clearing the values makes the update touch only IS_PENDING instead of rewriting
                // the name, type and path.
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                // update the status to IS_PENDING=0
                contentResolver.update(uri, values, null, null);
                if (saveCallback != null) {
                    saveCallback.onSaved(uri);
                }
            } catch (IOException e) {
                if (saveCallback != null) {
                    saveCallback.onSaveFailed();
                }
            }
        } else if (saveCallback != null) {
            saveCallback.onSaveFailed();
        }


    }

    /**
     * Works like saveViewAsJpeg, but captures through capturePuzzleView, which calls clearHandling
     * on the puzzle before drawing.
     */
    public static void savePuzzleViewAsJpeg(PuzzleView puzzleView, String outputPath, int jPegQuality, SaveCallback saveCallback) {
        if (TextUtils.isEmpty(outputPath)) {
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
            return;
        }

        File file = new File(outputPath);

        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = null;
        try {
            bitmap = capturePuzzleView(puzzleView);
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, jPegQuality, fileOutputStream);
            puzzleView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            if (saveCallback != null) {
                saveCallback.onSaved(Uri.fromFile(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
        } finally {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shares an image through an ACTION_SEND chooser with read permission granted. Below Q, the
     * incoming Uri is turned into a file path by UriPathResolver and rewrapped as a FileProvider
     * content Uri. A non-null packageName limits the share to that one app. When no app can take
     * the intent, actionCallback runs instead.
     */
    public static void shareImage(AppCompatActivity activity, Uri uri, String packageName, Runnable actionCallback){
        Uri fileUri = uri;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File shareFile = new File(UriPathResolver.getPath(activity, uri));
            fileUri = FileProvider.getUriForFile(
                    activity,
                    "com.cut.paste.background.changer.provider",
                    shareFile);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(AppResources.StringIds.share_subject));
        if(packageName != null) {
            sendIntent.setPackage(packageName);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.cut.paste.background.changer");
        // From R on, resolveActivity can return null for apps hidden by package visibility rules.
        // On those versions the chooser is started directly and ActivityNotFoundException becomes
        // the signal that nothing can handle the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(Intent.createChooser(sendIntent,
                        activity.getString(AppResources.StringIds.share_chooser_title)));
            } catch (ActivityNotFoundException e) {
                actionCallback.run();
            }
        } else {
            if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(sendIntent,
                        activity.getString(AppResources.StringIds.share_chooser_title)));
            } else {
                if(actionCallback != null){
                    actionCallback.run();
                }
            }
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap that the caller then owns.
     * The view must already be laid out, because createBitmap throws when the width or height is
     * 0. draw renders synchronously, independent of the invalidate request.
     */
    public static Bitmap captureView(View view) {
        view.invalidate();

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Same capture as captureView, except that the puzzle's clearHandling runs first.
     */
    public static Bitmap capturePuzzleView(PuzzleView puzzleView) {
        puzzleView.clearHandling();
        puzzleView.invalidate();
        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        puzzleView.draw(canvas);
        return bitmap;
    }

    /**
     * Points saveDirectory at a CutPaste folder inside the public Pictures directory, falling back
     * to the external storage root, and creates the folder with mkdirs if it is missing.
     */
    public static void createSaveDirectory() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (file == null) {
            file = Environment.getExternalStorageDirectory();
        }
        saveDirectory = new File(file, "CutPaste");
        if (saveDirectory.exists() && saveDirectory.isDirectory()) {
            saveDirectory.list();
        } else {
            saveDirectory.mkdirs();
        }
    }

    /**
     * Returns a File in cache/tmp named by the current millis and creates the folder if needed.
     * The file itself is not created, and calls within the same millisecond return the same path.
     */
    public static File createTempFile(Context context) {
        File filecachepath = new File(context.getCacheDir().getAbsolutePath(), "tmp");
        if(!filecachepath.exists()){
            filecachepath.mkdirs();
        }
        return new File(filecachepath, String.valueOf(new Date().getTime()));
    }

    /**
     * Runs clearTempFiles on a new thread, so the caller never waits on file deletion.
     */
    public static void clearTempFilesAsync(Context context){
        new Thread(() -> clearTempFiles(context)).start();
    }

    /**
     * onStart fires synchronously on the calling thread before the connectivity check. When
     * offline, onFailure(true, "") follows at once and no thread starts.
     */
    public static void downloadIfConnected(Activity activity, String filename, String downloadUrl, DownloadProgress.DownloadCallback downloadCallback){
        if(downloadCallback != null){
            downloadCallback.onStart();
        }
        if(!isNetworkConnected(activity)){
            if(downloadCallback != null){
                downloadCallback.onFailure(true, "");
            }
            return;
        }
        new Thread(() -> downloadFile(downloadUrl, activity, filename, downloadCallback)).start();
    }

    /**
     * The asset's name becomes the local file name and its full URL becomes the source, matching
     * isBackgroundDownloaded and getBackgroundPath.
     */
    public static void downloadBackground(AppCompatActivity activity, Background background, DownloadProgress.DownloadCallback downloadCallback){

        downloadIfConnected(activity, background.getName(), background.getFull(), downloadCallback);
    }

    /**
     * Filters differ from the other assets: getNameBitmap is the file name and getPath is the URL.
     */
    public static void downloadFilter(AppCompatActivity activity, FilterItem filterItem, DownloadProgress.DownloadCallback downloadCallback){
        downloadIfConnected(activity, filterItem.getNameBitmap(), filterItem.getPath(), downloadCallback);
    }

    public static void downloadFrame(AppCompatActivity activity, Frame frame, DownloadProgress.DownloadCallback downloadCallback){
        downloadIfConnected(activity, frame.getName(), frame.getFull(), downloadCallback);
    }

    public static void downloadOverlay(AppCompatActivity activity, Overlay overlay, DownloadProgress.DownloadCallback downloadCallback){
        downloadIfConnected(activity, overlay.getName(), overlay.getFull(), downloadCallback);
    }

    public static void downloadStickerIcon(AppCompatActivity activity, StickerIcon stickerIcon, DownloadProgress.DownloadCallback downloadCallback){
        downloadIfConnected(activity, stickerIcon.getName(), stickerIcon.getFull(), downloadCallback);
    }

    /**
     * Checks the same files-dir name that downloadBackground writes to; only the file's existence
     * is tested.
     */
    public static boolean isBackgroundDownloaded(Context context, Background background){
        File file = new File(context.getFilesDir(), background.getName());
        return file.exists();
    }

    public static boolean isFilterDownloaded(Context context, FilterItem filterItem){
        File file = new File(context.getFilesDir(), filterItem.getNameBitmap());
        return file.exists();
    }

    public static boolean isFrameDownloaded(Context context, Frame frame) {
        File file = new File(context.getFilesDir(), frame.getName());
        return file.exists();
    }

    public static boolean isOverlayDownloaded(Context context, Overlay overlay){
        File file = new File(context.getFilesDir(), overlay.getName());
        return file.exists();
    }

    public static boolean isStickerIconDownloaded(Context context, StickerIcon stickerIcon){
        File file = new File(context.getFilesDir(), stickerIcon.getName());
        return file.exists();
    }

    /**
     * Returns the absolute files-dir path whether or not the file exists yet, so callers should
     * check isBackgroundDownloaded first.
     */
    public static String getBackgroundPath(Context context, Background background) {
        return new File(context.getFilesDir(), background.getName()).getAbsolutePath();
    }

    public static String getFilterPath(Context context, FilterItem filterItem) {
        return new File(context.getFilesDir(), filterItem.getNameBitmap()).getAbsolutePath();
    }

    public static String getFramePath(Context context, Frame frame) {
        return new File(context.getFilesDir(), frame.getName()).getAbsolutePath();
    }

    /**
     * Builds a "CutPaste_<millis>.jpg" path in saveDirectory and recreates the folder first when
     * it is null or was deleted.
     */
    public static String createOutputImagePath() {
        if (saveDirectory == null || !saveDirectory.exists()) {
            createSaveDirectory();
        }

        String path = saveDirectory.getAbsolutePath() + File.separator + "CutPaste_" + System.currentTimeMillis() + ".jpg";
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path;
    }

    public static String getOverlayPath(Context context, Overlay overlay){
        return new File(context.getFilesDir(), overlay.getName()).getAbsolutePath();
    }

    public static String getStickerIconPath(Context context, StickerIcon stickerIcon){
        return new File(context.getFilesDir(), stickerIcon.getName()).getAbsolutePath();
    }
}
