/*
 * Shows a dialog with one image's name, location, modification date, size, pixel resolution and
 * MIME type. setImageUri must be called before show(), because onCreate reads the Uri once after
 * building the layout. From Android 10 the values come from a query on the Uri. Earlier versions
 * resolve the Uri to a file path and read the file itself.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.solvenor.catcamera.utils.UriPathResolver;

import com.cut.paste.background.changer.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageInfoDialog extends Dialog {
    private Uri imageUri;

    /**
     * Goes by the extension alone, so photo.png gives image/png. An unknown or missing extension
     * yields null, which leaves the view empty.
     */
    private String getMimeType(String path) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(path);
        if (fileExtensionFromUrl != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        }
        return null;
    }

    /**
     * Decodes the whole file only to read its dimensions, giving text such as 1920x1080.
     */
    private String getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * 1536 bytes is 1.5 kilobytes and shows as 1.50KB. 3145728 bytes is 3072 kilobytes, which is
     * above 1024, so it is divided again and shows as 3.00MB. Exactly 1048576 bytes is not above
     * the limit and stays 1024.00KB.
     */
    private String formatSize(long bytes) {
        float kilobytes = bytes / 1024.0f;
        if (kilobytes > 1024.0f) {
            return String.format("%.02f", Float.valueOf(kilobytes / 1024.0f)) + "MB";
        }
        return String.format("%.02f", Float.valueOf(kilobytes)) + "KB";
    }

    private String formatFileSize(File file) {
        return formatSize(file.length());
    }

    public ImageInfoDialog(Context context) {
        super(context);
    }

    private  void onCloseClick(View view) {
        cancel();
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    /**
     * Only the first row is read. A null cursor or an empty result leaves the views as the layout
     * set them. The location comes from UriPathResolver rather than from the cursor.
     */
    private void showInfoFromUri(Uri uri) {
        Cursor query = getContext().getContentResolver().query(uri, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            String displayName = query.getString(query.getColumnIndex("_display_name"));
            String path = UriPathResolver.getPath(getContext(), uri);
            // date_modified holds seconds, hence the multiply by 1000 when the Date is built
            // below.
            long dateModified = query.getLong(query.getColumnIndex("date_modified"));
            long size = query.getLong(query.getColumnIndex("_size"));
            long width = query.getLong(query.getColumnIndex("width"));
            long height = query.getLong(query.getColumnIndex("height"));
            String mimeType = query.getString(query.getColumnIndex("mime_type"));
            ((TextView) findViewById(R.id.tvImageName)).setText(displayName);
            ((TextView) findViewById(R.id.tvLocationPic)).setText(path);
            ((TextView) findViewById(R.id.tvDatePic)).setText(new SimpleDateFormat("yyyy MMM dd, EEE KK:mm aa", Locale.getDefault()).format(new Date(dateModified * 1000)));
            ((TextView) findViewById(R.id.tvSizePic)).setText(formatSize(size));
            TextView textView = findViewById(R.id.tvResolutionPic);
            // A width or height of 0 from MediaStore makes the code decode the image to measure
            // it. A failed or null decode leaves the resolution view unchanged.
            if (width == 0 || height == 0) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                    if (bitmap != null) {
                        textView.setText(bitmap.getWidth() + "x" + bitmap.getHeight());
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            } else {
                textView.setText(width + "x" + height);
            }
            ((TextView) findViewById(R.id.tvTypePic)).setText(mimeType);
        }
        if (query != null) {
            query.close();
        }
    }

    /**
     * lastModified is already in milliseconds, so the date needs no scaling here.
     */
    private void showInfoFromPath(String path) {
        File file = new File(path);
        ((TextView) findViewById(R.id.tvImageName)).setText(file.getName());
        ((TextView) findViewById(R.id.tvLocationPic)).setText(file.getAbsolutePath());
        ((TextView) findViewById(R.id.tvDatePic)).setText(new SimpleDateFormat("yyyy MMM dd, EEE KK:mm aa").format(new Date(file.lastModified())));
        ((TextView) findViewById(R.id.tvSizePic)).setText(formatFileSize(file));
        ((TextView) findViewById(R.id.tvResolutionPic)).setText(getImageSize(path));
        ((TextView) findViewById(R.id.tvTypePic)).setText(getMimeType(path));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_info);
        setCancelable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showInfoFromUri(imageUri);
        } else {
            showInfoFromPath(UriPathResolver.getPath(getContext(), imageUri));
        }
        findViewById(R.id.btnCloseDetail).setOnClickListener(view ->
                onCloseClick(view)
        );
    }
}
