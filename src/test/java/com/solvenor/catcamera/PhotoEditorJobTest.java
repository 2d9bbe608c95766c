/*
 * Robolectric tests of the photo editor: each test opens a generated photo, drives the tools by
 * clicking views, and checks pixels, visibility, saved media or dialogs. Setup repeats the app
 * start-up work and fixes a static on the cropper. Photos are a solid PHOTO colour, optionally
 * with a red top-left quadrant, so flips and rotations can be traced by their corner pixels. Every
 * click is followed by a main-looper idle, and waitFor polls for slower background work, so the
 * assertions see finished state.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.utils.ConfigLoader;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.PreferenceHelper;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import host.Gallery;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorJobTest {
    /**
     * Tests compare pixels against this colour exactly, so any change to how the photo is decoded
     * or drawn shows up as a failure.
     */
    private static final int PHOTO = Color.rgb(40, 80, 120);

    @Before
    public void startApp() throws Exception {
        Gallery.open();
        // Gives the cropper's static mMaxTextureSize a fixed 4096 before any crop screen opens.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 4096);
        // What SplashActivity and MainActivity set up before the editor can open.
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance().init(app);
        ConfigLoader.loadAll(app);
        StickerCatalog.init(app);
        ImageFileHelper.createSaveDirectory();
    }

    /** A PHOTO-coloured PNG; a red top-left quadrant when marked. */
    private static Uri photo(int width, int height, boolean marked) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // For a 60x40 photo, the red rectangle spans x 0–30 and y 0–20. Only pixel (0,0) among the
        // four corners is red; the other three stay PHOTO.
        if (marked) {
            Paint red = new Paint();
            red.setColor(Color.RED);
            new Canvas(bitmap).drawRect(0, 0, width / 2f, height / 2f, red);
        }
        return Gallery.add(bitmap);
    }

    /**
     * Same polling as elsewhere: up to 400 rounds of idling plus 25 ms sleeps, then one final idle
     * and an assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the editor as MainActivity does, without waiting for the photo. */
    private static ActivityController<PhotoEditorActivity> startEditor(Uri photo) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class).setData(photo);
        // Returns the controller rather than the activity, so a test can recreate the editor.
        return Robolectric.buildActivity(PhotoEditorActivity.class, start).setup().visible();
    }

    /** Opens the editor as MainActivity does, and waits until the photo is loaded. */
    private static PhotoEditorActivity openEditor(Uri photo) throws InterruptedException {
        PhotoEditorActivity editor = startEditor(photo).get();
        ImageView background = editor.findViewById(R.id.background_image);
        ImageView shown = editor.findViewById(R.id.edited_image);
        // The photo counts as loaded only when both image views hold a drawable.
        waitFor(() -> background.getDrawable() != null && shown.getDrawable() != null);
        return editor;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(Activity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // Waits until the row at that position is laid out, so the click finds a view holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(Activity editor) {
        // Assumes the shown drawable is a BitmapDrawable; the cast fails otherwise.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.edited_image)).getDrawable()).getBitmap();
    }

    private static Bitmap capture(View view) {
        // The view must already be laid out, so that width and height are non-zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time equals its event time, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void textAndFilterAreSavedToMediaStoreAndShared() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));

        click(editor, AppResources.ViewIds.textItem);
        ((EditText) editor.findViewById(AppResources.ViewIds.textInput)).setText("Hello");
        // img_right applies the current tool, as the crop test shows when a flip it confirmed
        // appears in the crop source.
        click(editor, AppResources.ViewIds.img_right);
        click(editor, AppResources.ViewIds.filterItem);
        clickItem(editor, AppResources.ViewIds.filterRecyclerView, 1);
        click(editor, AppResources.ViewIds.img_right);
        // Saving also starts ShareActivity; both effects are checked below.
        shadowOf(editor).clickMenuItem(R.id.action_save);

        long id;
        try (Cursor cursor = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.RELATIVE_PATH + "=?",
                new String[]{"Pictures/CutPaste/"}, null)) {
            // Exactly one row under Pictures/CutPaste/, so the edited image is the only file saved
            // there.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertEquals(saved, toShare.getData());

        Bitmap image;
        try (InputStream in = editor.getContentResolver().openInputStream(saved)) {
            image = BitmapFactory.decodeStream(in);
        }
        // The filter ("Bright") lifted the photo; the white letters lie across the middle.
        int corner = image.getPixel(2, 2);
        // The corner's blue must rise more than 20 above PHOTO's 120, so it must be at least 141.
        assertTrue(Color.blue(corner) > Color.blue(PHOTO) + 20);
        int letters = 0;
        // Searches the middle band for letter pixels. In a 200-pixel-square image, x runs 50–149
        // and y runs 80–119, which is 4000 pixels. Pixels with red above 220 count as letters,
        // since PHOTO's red is only 40; more than 20 are needed.
        for (int x = image.getWidth() / 4; x < image.getWidth() * 3 / 4; x++) {
            for (int y = image.getHeight() * 2 / 5; y < image.getHeight() * 3 / 5; y++) {
                if (Color.red(image.getPixel(x, y)) > 220) {
                    letters++;
                }
            }
        }
        assertTrue(letters > 20);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        String path = ((TextView) share.findViewById(R.id.tvFilePath)).getText().toString();
        // The path is the assert message, so a failure shows what the share screen printed.
        assertTrue(path, path.contains("Pictures/CutPaste/") && path.endsWith(".png"));
    }

    @Test
    public void fitTappedTwiceBringsEveryToolBack() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));

        click(editor, AppResources.ViewIds.fitItem);
        // After the first tap, the fit tool is still on screen; the second tap must bring back the
        // other tools.
        assertTrue(editor.findViewById(AppResources.ViewIds.fitItem).isShown());
        click(editor, AppResources.ViewIds.fitItem);
        assertTrue(editor.findViewById(R.id.btn_ratio).isShown());
        assertTrue(editor.findViewById(R.id.btn_background).isShown());
        assertTrue(editor.findViewById(AppResources.ViewIds.brushItem).isShown());
    }

    @Test
    public void cropReturnsAnImageOfTheChosenRatio() throws Exception {
        // The photo is 3:2 (1.5), so a 16:9 result cannot come from an unchanged source.
        PhotoEditorActivity editor = openEditor(photo(300, 200, false));
        click(editor, AppResources.ViewIds.transformItem);
        click(editor, AppResources.ViewIds.cropItem);
        Intent toCrop = shadowOf(editor).getNextStartedActivityForResult().intent;

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        com.canhub.cropper.CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // The crop view has an image rect once its image has loaded; choosing a ratio before that
        // would race the load.
        waitFor(() -> cropView.getWholeImageRect() != null);
        clickItem(crop, R.id.recyclerAspectRatio, 3); // 16:9
        click(crop, R.id.imgDone);
        // Done finishes the activity only after the crop is written, so the test waits for that.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals("file", result.getData().getScheme());

        shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, result);
        // The shown image's ratio must be within 0.02 of 16/9 ≈ 1.778, so values between about
        // 1.758 and 1.798 pass.
        waitFor(() -> Math.abs((float) shown(editor).getWidth() / shown(editor).getHeight() - 16f / 9f) < 0.02f);
    }

    @Test
    public void cropStartsFromTheAppliedTransformAndReportsAResultItCannotLoad() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(60, 40, true));
        click(editor, AppResources.ViewIds.transformItem);
        // The flip is applied with img_right before crop is opened, so the crop must start from
        // the flipped image.
        click(editor, AppResources.ViewIds.flipHorItem);
        click(editor, AppResources.ViewIds.img_right);
        click(editor, AppResources.ViewIds.transformItem);
        click(editor, AppResources.ViewIds.cropItem);
        Intent toCrop = shadowOf(editor).getNextStartedActivityForResult().intent;
        Bitmap source;
        try (InputStream in = editor.getContentResolver().openInputStream(toCrop.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        // Flipping a marked 60x40 photo horizontally moves red to the top right, so pixel (59,0)
        // is red.
        assertEquals(Color.RED, source.getPixel(source.getWidth() - 1, 0));

        // This file is never created, so loading the returned crop must fail and the load-failed
        // toast must appear.
        File missing = new File(editor.getCacheDir(), "missing.png");
        shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        String failed = editor.getString(R.string.msg_load_image_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void flipAndRotateMoveThePixelsAndDiscardRestoresThem() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(60, 40, true));
        click(editor, AppResources.ViewIds.transformItem);

        click(editor, AppResources.ViewIds.flipHorItem);
        // The transforms build on each other: the horizontal flip moves red top-right, and the
        // vertical flip then moves it bottom-right.
        assertCorners(editor, PHOTO, Color.RED, PHOTO, PHOTO);
        click(editor, AppResources.ViewIds.flipVerItem);
        assertCorners(editor, PHOTO, PHOTO, PHOTO, Color.RED);
        click(editor, AppResources.ViewIds.rotateTransformItem);
        // A quarter turn clockwise: upright now, the red corner bottom left.
        assertTrue(shown(editor).getHeight() > shown(editor).getWidth());
        assertCorners(editor, PHOTO, PHOTO, Color.RED, PHOTO);

        // Back on unapplied transforms opens a dialog; its negative button discards them and
        // brings back the original landscape photo with red top-left.
        editor.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(editor).getWidth() > shown(editor).getHeight());
        assertCorners(editor, Color.RED, PHOTO, PHOTO, PHOTO);
    }

    /** Top left, top right, bottom left, bottom right of the shown photo. */
    private static void assertCorners(Activity editor, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        Bitmap bitmap = shown(editor);
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        assertEquals(topLeft, bitmap.getPixel(0, 0));
        assertEquals(topRight, bitmap.getPixel(right, 0));
        assertEquals(bottomLeft, bitmap.getPixel(0, bottom));
        assertEquals(bottomRight, bitmap.getPixel(right, bottom));
    }

    @Test
    public void brushStrokeChangesThePixelsUnderIt() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));
        click(editor, AppResources.ViewIds.brushItem);

        StickerView stickers = editor.findViewById(R.id.sticker_view);
        // The stroke runs horizontally across the middle, from 1/4 to 3/4 of the sticker view's
        // width.
        float middle = stickers.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, stickers.getWidth() / 4f, middle);
        touch(stickers, MotionEvent.ACTION_MOVE, stickers.getWidth() * 3 / 4f, middle);
        touch(stickers, MotionEvent.ACTION_UP, stickers.getWidth() * 3 / 4f, middle);

        Bitmap photo = capture(editor.findViewById(R.id.photo_container));
        // The container's centre must change, while a point 5 px from its top, off the stroke,
        // keeps PHOTO. This assumes the sticker view and the container share their centre.
        assertNotEquals(PHOTO, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(PHOTO, photo.getPixel(photo.getWidth() / 2, 5));
    }

    @Test
    public void backgroundButtonBeforeThePhotoIsLoadedLeavesTheToolsShown() throws Exception {
        // Resumed but not yet shown: the photo starts loading only once the window is attached.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class).setData(photo(200, 200, false));
        // Without visible(), the window is never attached, so the photo has not started loading
        // when the button is clicked.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, start).create().start().resume().get();
        click(editor, R.id.btn_background);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tool_panel).getVisibility());
    }

    @Test
    public void cancelledOverlayIsNotAppliedLater() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));
        // The overlay was downloaded before.
        try (FileOutputStream out = new FileOutputStream(new File(editor.getFilesDir(), "overlay_sun.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(editor, AppResources.ViewIds.overlayItem);
        RecyclerView overlays = editor.findViewById(AppResources.ViewIds.overlayRecyclerView);
        waitFor(() -> overlays.findViewHolderForAdapterPosition(1) != null);
        overlays.findViewHolderForAdapterPosition(1).itemView.findViewById(AppResources.ViewIds.overlayThumbnail).performClick();
        assertTrue(editor.findViewById(R.id.frame_image).isShown());
        // img_left cancels the overlay choice. Reopening the tool and confirming with img_right
        // must not bring the cancelled overlay back.
        click(editor, AppResources.ViewIds.img_left);

        click(editor, AppResources.ViewIds.overlayItem);
        click(editor, AppResources.ViewIds.img_right);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.frame_image).getVisibility());
    }

    @Test
    public void textToolKeepsItsTextWhenTheEditorIsRecreated() throws Exception {
        ActivityController<PhotoEditorActivity> controller = startEditor(photo(200, 200, false));
        click(controller.get(), AppResources.ViewIds.textItem);
        // The text tool is open while the editor is recreated. The new instance must show the
        // default text, and a bold click on it must not throw.
        controller.recreate();
        PhotoEditorActivity editor = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText text = editor.findViewById(AppResources.ViewIds.textInput);
        assertEquals(editor.getString(R.string.default_text), text.getText().toString());
        click(editor, AppResources.ViewIds.boldIcon);
    }

    @Test
    public void fontRowTappedTwiceQuicklyIsChosenOnce() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));
        click(editor, AppResources.ViewIds.textItem);
        click(editor, AppResources.ViewIds.confirmButton);
        RecyclerView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_fonts);
        waitFor(() -> fonts.findViewHolderForAdapterPosition(0) != null);

        View row = fonts.findViewHolderForAdapterPosition(0).itemView;
        // Both clicks land before the looper is idled. Row 0 must end up selected, so the second
        // click must not undo the first.
        row.performClick();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fonts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_selected).getVisibility());
    }

    @Test
    public void filterRowReusedForABuiltInFilterKeepsItsThumbnail() throws Exception {
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));
        click(editor, AppResources.ViewIds.filterItem);
        RecyclerView list = editor.findViewById(AppResources.ViewIds.filterRecyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.Adapter adapter = list.getAdapter();

        // The row shows a remote filter, whose thumbnail cannot load (no content server), and is
        // reused for the built-in filter 1 before that load ends.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // The last adapter position is bound first; per the comment above, that is the remote
        // filter row.
        adapter.bindViewHolder(row, adapter.getItemCount() - 1);
        adapter.bindViewHolder(row, 1);
        // Pumps the looper for a fixed 80 × 25 ms = 2 s, which gives the remote thumbnail load
        // time to fail. There is no condition to poll, because the thumbnail is expected to stay
        // the same.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        ImageView thumbnail = row.itemView.findViewById(AppResources.ViewIds.filterThumbnail);
        // The row must show filter 1's own bitmap, so a late remote result does not overwrite a
        // row that has been rebound.
        assertEquals(((FilterAdapter) adapter).getItem(1).getBitmap(), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void failedStickerDownloadShowsTheErrorState() throws Exception {
        // No content server runs, so the remote sticker cannot be fetched.
        PhotoEditorActivity editor = openEditor(photo(200, 200, false));
        click(editor, AppResources.ViewIds.stickerItem);
        clickItem(editor, AppResources.ViewIds.stickerCategoryRecyclerView, 2); // the first remote category
        // Tapping the first icon in that category opens the loading dialog whose status is checked
        // below.
        clickItem(editor, AppResources.ViewIds.stickerIconRecyclerView, 0);

        Dialog loading = ShadowDialog.getLatestDialog();
        TextView status = loading.findViewById(R.id.text_status);
        String failed = editor.getString(R.string.message_apply_filter_to_image_failed);
        // The dialog must show the failure text and stay open, and no sticker may be added to the
        // view.
        waitFor(() -> failed.contentEquals(status.getText()));
        assertTrue(loading.isShowing());
        assertNull(((StickerView) editor.findViewById(R.id.sticker_view)).getCurrentSticker());
    }
}
