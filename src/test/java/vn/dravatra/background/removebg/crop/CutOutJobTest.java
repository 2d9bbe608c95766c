package vn.dravatra.background.removebg.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.canhub.cropper.CropImageView;
import com.cut.paste.background.changer.R;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutJobTest {

    @Before
    public void registerMediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The cropper asks the GPU for its largest texture; Robolectric has no EGL, so answer as a device would.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 4096);
    }

    /**
     * Solid red, so any pixel left unerased reads fully opaque. The format is a parameter so the
     * EXIF test can write a JPEG. The file name has no extension.
     */
    static Uri photo(int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_" + System.nanoTime());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Polls up to 400 rounds, idling the main looper and sleeping 25 ms each, which is roughly 10
     * seconds. Sleeping gives work on other threads time to finish. If the condition is still
     * false after the last round, the final assert fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The caller owns the returned cursor and closes it. Underscores in the LIKE pattern each
     * match any single character.
     */
    static Cursor cutOuts() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"_Cut_%"}, null);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single event with its down time and event time both set to now, and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropThenEraseSavesATransparentCutOut() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(photo(400, 200, Bitmap.CompressFormat.PNG)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, start).setup().get();
        CropImageView cropImageView = crop.findViewById(R.id.img);
        // The cropper loads the image asynchronously; until the whole-image rect exists, a crop
        // would have nothing to work on.
        waitFor(() -> cropImageView.getWholeImageRect() != null);
        // The 1:1 ratio makes the saved cut-out square, which the width equals height check below
        // relies on.
        crop.findViewById(R.id.tv1_1).performClick();
        shadowOf(crop).clickMenuItem(R.id.crop);
        // The eraser start is not recorded right after the click, so poll with peek, which leaves
        // the intent in place for the get that follows.
        waitFor(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);
        Intent toEraser = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(EraserActivity.class.getName(), toEraser.getComponent().getClassName());

        // visible() lays the views out, giving the image a real width and height for the touch
        // coordinates.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, toEraser).setup().visible().get();
        View image = eraser.findViewById(R.id.img_eraser);
        // A drag across the full width at half height erases a horizontal strip. The centre pixel
        // then reads alpha 0, while the top-centre pixel stays opaque at 255.
        float middle = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, 0, middle);
        touch(image, MotionEvent.ACTION_MOVE, image.getWidth(), middle);
        touch(image, MotionEvent.ACTION_UP, image.getWidth(), middle);
        shadowOf(eraser).clickMenuItem(R.id.action_save);

        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        Uri saved = Uri.parse(result.getStringExtra("image_path"));
        // Exactly one row must match the cut-out pattern after a single save.
        try (Cursor cursor = cutOuts()) {
            assertEquals(1, cursor.getCount());
        }
        Bitmap cut;
        try (InputStream in = eraser.getContentResolver().openInputStream(saved)) {
            cut = BitmapFactory.decodeStream(in);
        }
        assertEquals(cut.getWidth(), cut.getHeight());
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, 0)));

        // Passing the eraser's result back to the crop screen must finish it with OK and forward
        // the same image_path unchanged.
        shadowOf(crop).receiveResult(toEraser, Activity.RESULT_OK, result);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(saved.toString(), shadowOf(crop).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void backFromTheEraserCancelsAndSavesNothing() throws Exception {
        // The eraser is started straight on a 50x50 photo, skipping the crop step.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class).setData(photo(50, 50, Bitmap.CompressFormat.PNG));
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, start).setup().get();
        eraser.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
        try (Cursor cursor = cutOuts()) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void theEraseCropScreenStartsOnTheCropLayout() throws Exception {
        // Fully qualified because this package has its own CropActivity with the same simple name.
        Class<com.example.samplestickerapp.stickermaker.erase.erase.CropActivity> screen = com.example.samplestickerapp.stickermaker.erase.erase.CropActivity.class;
        // Declared in the manifest, and not open to other apps.
        assertFalse(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), screen), 0).exported);
        Activity crop = Robolectric.buildActivity(screen).setup().get();
        assertTrue(crop.findViewById(R.id.img) instanceof CropImageView);
        assertNotNull(crop.findViewById(R.id.cropRatioView));
    }

    @Test
    public void originalRatioUsesTheExifRotatedSize() throws Exception {
        // A 200x100 JPEG tagged ROTATE_90 is shown as 100 wide by 200 tall, so the original ratio
        // must come out as the pair (100, 200).
        Uri uri = photo(200, 100, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(uri)).setup().get();
        crop.findViewById(R.id.tvOriginal).performClick();
        CropImageView cropImageView = crop.findViewById(R.id.img);
        assertEquals(new Pair<>(100, 200), cropImageView.getAspectRatio());
    }
}
