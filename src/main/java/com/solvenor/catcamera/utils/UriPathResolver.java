package com.solvenor.catcamera.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper to resolve a filesystem path from document, content and file URIs.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class UriPathResolver {
    /**
     * Reads the "_data" column of the first row that matches the selection. The cursor is closed
     * on every path, and an exception from the query is rethrown after closing.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider does not
            // expose a "_data" column.
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Decodes the stream as an image, inserts it into MediaStore and returns the new content URI
     * as a string. Returns null when the URI has no authority or cannot be opened, or when the
     * insert fails.
     */
    public static String getPathFromStream(Context context, Uri uri) {
        if (uri.getAuthority() == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            Uri saved = saveBitmap(context, bitmap);
            String savedUri = saved != null ? saved.toString() : null;
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return savedUri;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw th;
        }
    }

    @SuppressLint({"NewApi"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        boolean isDocumentUri = DocumentsContract.isDocumentUri(context, uri);
        Uri contentUri = null;
        if (isDocumentUri) {
            if (isExternalStorageDocument(uri)) {
                // Ids look like "primary:DCIM/a.jpg", which gives the external storage directory
                // plus "/DCIM/a.jpg". Other volumes fall through to null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // An id such as "raw:/storage/emulated/0/Download/a.jpg" is the path itself. An id
                // such as "msf:123" becomes "123". Any id that is still not a plain number makes
                // Long.valueOf throw NumberFormatException.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
                if (documentId.startsWith("msf:")) {
                    documentId = documentId.replaceFirst("msf:", "");
                }
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue()), null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "image:42" queries the images table for the row whose _id is 42;
                // another type, such as "document:42", queries the files table, which holds every row.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosContentUri(uri)) {
                // The last path segment is returned as the path, with no query.
                return uri.getLastPathSegment();
            }
            if (isGooglePhotosUri(uri)) {
                // Tries the URI directly first. Otherwise it copies the content into MediaStore
                // and queries the new entry; a copy that fails gives null.
                if (getDataColumn(context, uri, null, null) == null) {
                    String copied = getPathFromStream(context, uri);
                    return copied != null ? getDataColumn(context, Uri.parse(copied), null, null) : null;
                }
                return getDataColumn(context, uri, null, null);
            }
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosContentUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * The image is inserted with the title "Title" and no description. Returns null when the
     * insert fails.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return url != null ? Uri.parse(url) : null;
    }
}
