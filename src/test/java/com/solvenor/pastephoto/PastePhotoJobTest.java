/*
 * Runs the paste-photo screen end to end. A cut-out is saved through ImageStorage as the eraser
 * would save it, and the activity is started with no extras. Tests then pick a cut-out; set a
 * colour, a gallery photo or a downloaded background; add text or stickers; and save, after which
 * the one saved image is read back from MediaStore so its pixels can be checked. Setup initialises
 * RemoteConfigHelper and loads ResourceDownloader's default JSONs before any screen starts;
 * ContentServer is started only in tests that need downloads and is stopped after every test.
 */
package com.solvenor.pastephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.samplestickerapp.stickermaker.erase.erase.ImageSaveCallback;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.PreviewImageActivity;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.pastephoto.fragments.ColorFragment;
import com.solvenor.pastephoto.utils.RemoteConfigHelper;
import com.solvenor.pastephoto.utils.ResourceDownloader;
import com.solvenor.pastephoto.views.SquareView;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import host.ContentServer;
import host.Gallery;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PastePhotoJobTest {

    @Before
    public void startApp() {
        Gallery.open();
        // What SplashActivity.initData does for the paste screen.
        Context app = RuntimeEnvironment.getApplication();
        RemoteConfigHelper.getInstance().init(app);
        // Both calls run before any test starts the activity, so the activity finds them done when
        // it is created.
        ResourceDownloader.loadDefaultJsons(app);
    }

    @After
    public void stopServer() {
        // Stopped after every test, whether or not that test started it.
        ContentServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times, 25 ms apart, then idles once more after the condition holds, so work
     * posted by the step that made it true also runs.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
        idle();
    }

    /** A cut-out as the eraser saves it: 100x100, a red 50x50 square in the middle, clear around it. */
    private static void saveCutOut() {
        // Pixels 25 to 74 on both axes are red, a 50x50 square, leaving a clear band 25 pixels
        // wide around it.
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.TRANSPARENT);
        for (int y = 25; y < 75; y++) {
            for (int x = 25; x < 75; x++) {
                cut.setPixel(x, y, Color.RED);
            }
        }
        // The save must call back before the test goes on; a failure throws from the callback and
        // fails the test there.
        ImageStorage.saveCutToGallery(RuntimeEnvironment.getApplication().getContentResolver(), cut, new ImageSaveCallback() {
            @Override
            public void onSuccess(Uri uri) {
            }

            @Override
            public void onFailure() {
                throw new AssertionError("the cut-out was not saved");
            }
        });
    }

    /** As MainActivity.openPastePhotoActivity starts it: no extras, for a result. */
    private static PastePhotoActivity start() {
        // Both the intent and the built activity use the PastePhotoActivity class from the
        // vn.dravatra.background.removebg package, and the result is held as PastePhotoActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vn.dravatra.background.removebg.PastePhotoActivity.class);
        PastePhotoActivity activity = Robolectric.buildActivity(vn.dravatra.background.removebg.PastePhotoActivity.class, intent).setup().get();
        // Idling runs work posted during creation, before the caller looks at the screen.
        idle();
        return activity;
    }

    /**
     * Waits until the adapter has count rows, then until row 0's thumbnail has a drawable, so
     * callers click a row that has finished loading.
     */
    private static RecyclerView loadedCutOuts(PastePhotoActivity activity, int count) throws InterruptedException {
        RecyclerView cutOuts = activity.findViewById(R.id.cutImagesList);
        waitFor(() -> cutOuts.getAdapter().getItemCount() == count);
        // The thumbnails draw the saved cut-outs.
        waitFor(() -> ((ImageView) cutOuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_photo)).getDrawable() != null);
        return cutOuts;
    }

    /** The one creation the paste screen saved to the gallery. */
    private static Bitmap savedPaste() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // In SQL LIKE, "_" matches any one character and "%" any run of characters, so "_Paste_%"
        // matches a name made of one character, then Paste, then one more character, then
        // anything.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"_Paste_%"}, null)) {
            // Exactly one match is required, so a test that saved twice, or not at all, fails
            // here.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void pastesACutOutOnAColourAndSavesItThenOpensThePreview() throws Exception {
        saveCutOut();
        PastePhotoActivity activity = start();

        loadedCutOuts(activity, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.item_tool_three).performClick();
        idle();
        activity.findViewById(R.id.colorButton).performClick();
        // The colour button opens an AlertDialog whose view is a ColorPickerView; blue is set on
        // it directly and confirmed with the positive button.
        AlertDialog colorDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPickerView) shadowOf(colorDialog).getView()).setSelectedColor(Color.BLUE);
        colorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // item_tool_six starts the save, which is followed by the preview launch checked below.
        activity.findViewById(R.id.item_tool_six).performClick();
        idle();

        Bitmap saved = savedPaste();
        // The cut-out sits in the middle at half the canvas: its opaque square covers the middle
        // quarter, and the colour shows everywhere else, its clear border included.
        int size = saved.getWidth();
        assertEquals(size, saved.getHeight());
        // For a size of 1000, the cut-out spans 250 to 749 and its red square 375 to 624, so (500,
        // 500) is red, while (300, 500) and (500, 700) fall in the clear band and (1, 1) lies
        // outside the cut-out; all three of those show blue.
        assertEquals(Color.RED, saved.getPixel(size / 2, size / 2));
        assertEquals(Color.BLUE, saved.getPixel(size * 3 / 10, size / 2));
        assertEquals(Color.BLUE, saved.getPixel(size / 2, size * 7 / 10));
        assertEquals(Color.BLUE, saved.getPixel(1, 1));

        // After saving, the screen must start PreviewImageActivity with from_key "from_camera",
        // then finish itself with RESULT_OK.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("from_camera", preview.getStringExtra("from_key"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aGalleryPhotoPickedAsTheBackgroundIsSavedUnderTheCutOut() throws Exception {
        saveCutOut();
        // A plain green 60x60 photo, so any green pixel in the result comes from the background.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Uri picked = Gallery.add(photo);
        PastePhotoActivity activity = start();

        loadedCutOuts(activity, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.item_tool_three).performClick();
        idle();
        activity.findViewById(R.id.pickImageButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picked URI comes back as the result intent's data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView background = activity.findViewById(R.id.paste_background);
        // The photo loads asynchronously, so the test polls until the background view holds a
        // BitmapDrawable before saving.
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.item_tool_six).performClick();
        idle();

        Bitmap saved = savedPaste();
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The corner lies outside the cut-out, so it shows the green photo.
        assertEquals(Color.GREEN, saved.getPixel(1, 1));
    }

    @Test
    public void theTextToolAddsTheTypedWords() throws Exception {
        saveCutOut();
        PastePhotoActivity activity = start();
        loadedCutOuts(activity, 1);

        // item_tool_two opens a text dialog whose custom frame holds the EditText as its first
        // child.
        activity.findViewById(R.id.item_tool_two).performClick();
        idle();
        androidx.appcompat.app.AlertDialog words = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) words.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Hello there");
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second dialog follows the first, and it is also confirmed with its positive button
        // before the sticker is checked.
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        StickerView stickers = activity.findViewById(R.id.paste_sticker_view);
        // The new text sticker must be the sticker view's current sticker.
        assertEquals("Hello there", ((TextSticker) stickers.getCurrentSticker()).getText());
    }

    @Test
    public void withNoCutOutsTheAlertEndsTheScreenCancelled() throws Exception {
        // No cut-out has been saved, so the screen must raise its alert without any click.
        PastePhotoActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // Confirming the alert must finish the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRemoteBackgroundDownloadsAndApplies() throws Exception {
        // The server starts first so that the background list and its download can reach it.
        ContentServer.start();
        saveCutOut();
        PastePhotoActivity activity = start();
        loadedCutOuts(activity, 1);

        activity.findViewById(R.id.item_tool_three).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 1 of the panel's pager must be titled "Free Style" before the test switches to it.
        assertEquals("Free Style", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        idle();
        Fragment freeStyle = null;
        // Finds the page by walking the activity's fragments to the ColorFragment, then its child
        // fragments for the one whose title_key argument is "Free Style"; if none matches,
        // freeStyle stays null and requireView throws.
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof ColorFragment) {
                for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                    if ("Free Style".equals(page.requireArguments().getString("title_key"))) {
                        freeStyle = page;
                    }
                }
            }
        }
        RecyclerView backgrounds = freeStyle.requireView().findViewById(R.id.backgroundsList);
        // The list must hold two backgrounds once loaded, and clicking the first one starts its
        // download.
        waitFor(() -> backgrounds.getAdapter().getItemCount() == 2);
        backgrounds.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The download is expected under the app's files directory, in a folder named after the
        // page title.
        File downloaded = new File(activity.getFilesDir(), "Free Style/bg_sky.png");
        ImageView background = activity.findViewById(R.id.paste_background);
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        byte[] served = Files.readAllBytes(Paths.get("stubs", "content", "backgrounds", "bg_sky.png"));
        assertArrayEquals(served, Files.readAllBytes(downloaded.toPath()));
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The served image is decoded directly, and its pixel at (128, 128) is compared with the
        // centre of what the background view shows.
        int sky = BitmapFactory.decodeByteArray(served, 0, served.length).getPixel(128, 128);
        assertEquals(sky, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aStickerThatFailsToDownloadSaysSoAndOneThatDownloadsIsAdded() throws Exception {
        saveCutOut();
        PastePhotoActivity activity = start();
        loadedCutOuts(activity, 1);
        activity.findViewById(R.id.item_tool_four).performClick();
        idle();
        RecyclerView icons = activity.findViewById(R.id.stickerIconView);
        // Two sticker icons are expected, and row 0 is used for both attempts.
        waitFor(() -> icons.getAdapter().getItemCount() == 2);
        StickerView stickers = activity.findViewById(R.id.paste_sticker_view);

        // No content server yet, so the download fails.
        icons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This is the loading dialog shown by the first click; its status view is kept and read
        // again after the retry, so the retry must report through that same view.
        Dialog loading = ShadowDialog.getLatestDialog();
        TextView status = loading.findViewById(R.id.text_status);
        waitFor(() -> "Failed, please try again".equals(status.getText().toString()));
        // A failed download must add no sticker.
        assertNull(stickers.getCurrentSticker());

        ContentServer.start();
        icons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The icon list being hidden marks the end of the successful download, after which the
        // status must read "Done" and a sticker must be present.
        waitFor(() -> icons.getVisibility() == View.GONE);
        assertEquals("Done", status.getText().toString());
        assertNotNull(stickers.getCurrentSticker());
    }

    @Test
    public void theSquareCanvasTakesTheShorterSide() {
        SquareView square = new SquareView(RuntimeEnvironment.getApplication());
        // Width is fixed at 800 and height may go up to 1000, so the view must square itself on
        // the shorter side, 800 by 800.
        square.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(800, square.getMeasuredWidth());
        assertEquals(800, square.getMeasuredHeight());
    }
}
