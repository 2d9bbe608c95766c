package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/** The user's gallery in the MediaStore stand-in: a photo put there is picked by its content://media uri, as the host's picker hands it back. */
public final class Gallery {

    /**
     * Registers a new, empty MediaStore stand-in. Its ids start again at 1, so Glide, which would
     * still hold an earlier test's images under those uris, starts anew too, as in a new process.
     */
    public static void open() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Glide.tearDown();
    }

    public static Uri add(Bitmap photo) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The nanoTime suffix keeps display names distinct when one test adds several photos.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.nanoTime() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The stream goes to the row just inserted, so the image bytes land under the same uri
        // that is returned.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }
}
