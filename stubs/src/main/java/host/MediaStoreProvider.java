// Stand-in for the host's MediaStore (authority "media") under Robolectric: image rows in an in-memory SQLite table, their bytes in files under the external storage folder.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves content://media/&lt;volume&gt;/images/media and .../images/media/&lt;id&gt; for every
 * volume name ("external", "external_primary", ...) from one table, so an id inserted through one
 * volume is found through another. A query of any other uri has no rows.
 *
 * Like the host it fills in what the caller leaves out: date_added and date_modified (seconds),
 * relative_path "Pictures/", and an extension from mime_type on _display_name; relative_path
 * ends with "/". Each row's file is &lt;external storage&gt;/&lt;relative_path&gt;&lt;_display_name&gt;,
 * kept in _data. An update rereads the file of each row it touches into _size, width and height.
 *
 * A test registers it with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);}
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final String TABLE = "images";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        matcher.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_display_name TEXT, "
                + "relative_path TEXT, "
                + "mime_type TEXT, "
                + "date_added INTEGER, "
                + "date_modified INTEGER, "
                + "width INTEGER, "
                + "height INTEGER, "
                + "_size INTEGER, "
                + "is_pending INTEGER DEFAULT 0, "
                + "_data TEXT)");
        return true;
    }

    /** Narrows the selection to the row of an item uri. */
    private String where(Uri uri, String selection) {
        if (matcher.match(uri) != IMAGE_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) == UriMatcher.NO_MATCH) {
            // Such as .../images/thumbnails: no rows, as the host answers for a thumbnail it does not have.
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (matcher.match(uri) == IMAGES) {
            return "vnd.android.cursor.dir/image";
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        if (!row.containsKey("mime_type")) {
            row.put("mime_type", "image/jpeg");
        }
        // Any relative_path is accepted here and its folders are created, unlike Android 10 and
        // later, where MediaStore rejects an image whose relative_path is not under an allowed
        // top-level folder such as Pictures/ or DCIM/ with an IllegalArgumentException.
        String relativePath = row.containsKey("relative_path") ? row.getAsString("relative_path") : Environment.DIRECTORY_PICTURES;
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        row.put("relative_path", relativePath);
        String name = row.containsKey("_display_name") ? row.getAsString("_display_name") : String.valueOf(System.currentTimeMillis());
        if (!name.contains(".")) {
            name += "image/png".equals(row.getAsString("mime_type")) ? ".png" : ".jpg";
        }
        row.put("_display_name", name);
        File file = new File(new File(Environment.getExternalStorageDirectory(), relativePath), name);
        file.getParentFile().mkdirs();
        row.put("_data", file.getAbsolutePath());
        long id = db.insert(TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        int count = db.update(TABLE, values, where, selectionArgs);
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                ContentValues scanned = new ContentValues();
                scanned.put("_size", file.length());
                scanned.put("width", Math.max(options.outWidth, 0));
                scanned.put("height", Math.max(options.outHeight, 0));
                db.update(TABLE, scanned, "_id=" + cursor.getLong(0), null);
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (matcher.match(uri) != IMAGE_ID || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
