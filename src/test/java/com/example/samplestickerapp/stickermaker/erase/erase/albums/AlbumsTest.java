/*
 * Robolectric tests of the album screens: saved creations and cut-outs are listed newest first, a
 * tapped cell opens a paged preview, and images can be deleted or inspected. Before each test, two
 * creations and one cut-out are saved through ImageStorage, and each gets a fixed modification
 * time so the order is known. The helpers pump the main looper until loading finishes. The list
 * helper returns the intent the list would start, and the preview helper launches that intent
 * itself, so list and preview are tested as a chain. Shared static state such as SDK_INT and
 * ImageStorage.saveDirectory is changed only inside try/finally.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cut.paste.background.changer.R;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageSaveCallback;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.Gallery;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    /**
     * URIs of the two non-cut-out saves. newerCreation has the later DATE_MODIFIED, so it must
     * come first in the creations list. The cut-out's URI is not kept, because its test finds it
     * by the name prefix.
     */
    private Uri olderCreation;
    private Uri newerCreation;

    @Before
    public void saveTwoCreationsAndOneCutOut() throws Exception {
        Gallery.open();
        // The times are 100 seconds apart. The cut-out at 1_700_000_200 is the newest of the
        // three, but it belongs to the other list, so the creations list shows newerCreation and
        // then olderCreation.
        olderCreation = save(false, 1_700_000_000L);
        newerCreation = save(false, 1_700_000_100L);
        save(true, 1_700_000_200L);
    }

    /** Saves a 120x80 PNG as the app does, then dates it (seconds) so the order is known. */
    private static Uri save(boolean cutOut, long dateModified) throws Exception {
        Thread.sleep(5); // names carry the millisecond
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // A one-element array lets the anonymous callback hand the URI out, since captured locals
        // must be effectively final. saved[0] is read right after the save call, so this relies on
        // onSuccess having run before the call returns; if onFailure runs instead, saved[0] stays
        // null.
        Uri[] saved = new Uri[1];
        ImageSaveCallback callback = new ImageSaveCallback() {
            @Override
            public void onSuccess(Uri uri) {
                saved[0] = uri;
            }

            @Override
            public void onFailure() {
            }
        };
        if (cutOut) {
            ImageStorage.saveCutToGallery(RuntimeEnvironment.getApplication().getContentResolver(), bitmap, callback);
        } else {
            ImageStorage.savePasteToGallery(RuntimeEnvironment.getApplication().getContentResolver(), bitmap, callback);
        }
        // DATE_MODIFIED is overwritten after the save, so the list order depends on these fixed
        // values and not on the wall clock.
        ContentValues date = new ContentValues();
        date.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        RuntimeEnvironment.getApplication().getContentResolver().update(saved[0], date, null, null);
        return saved[0];
    }

    /**
     * Each round idles the main looper and then sleeps 25 ms, so background loaders can post their
     * results. 400 rounds give roughly 10 s. A final idle and the assert fail the test if the
     * condition never becomes true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first row's value as a string, or null when the URI matches no row; the delete
     * tests use the null to prove the row is gone. The cursor is closed by try-with-resources.
     */
    private static String column(Uri uri, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Opens a list as MainActivity does, waits for it and taps its first (newest) cell. */
    private static Intent openListAndTapFirst(ActivityController<? extends Activity> controller, int expectedCount) throws Exception {
        // visible() attaches the window, so the RecyclerView lays out and view holders exist for
        // findViewHolderForAdapterPosition.
        Activity list = controller.setup().visible().get();
        RecyclerView grid = list.findViewById(R.id.rv_list);
        // The progress view going GONE is the sign that the list has loaded.
        waitFor(() -> list.findViewById(R.id.progress_listImage).getVisibility() == View.GONE);
        assertEquals(expectedCount, grid.getAdapter().getItemCount());
        // The tap waits until cell 0's thumbnail has loaded, so it lands on a fully bound cell.
        waitFor(() -> ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_image)).getDrawable() != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent without starting the activity; the caller starts it with
        // openPreview.
        Intent preview = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("from_list", preview.getStringExtra("from_key"));
        return preview;
    }

    /**
     * The bound lets PreviewCutOutActivity.class be passed too, because it extends
     * PreviewImageActivity.
     */
    private static <T extends PreviewImageActivity> T openPreview(Class<T> type, Intent intent) throws Exception {
        T preview = Robolectric.buildActivity(type, intent).setup().visible().get();
        waitFor(() -> preview.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ViewPager pager = preview.findViewById(R.id.vpImagePreview);
        // Page 0 of the pager is an ImageView, and it gets a drawable once the first preview image
        // has decoded.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        return preview;
    }

    @Test
    public void creationsListShowsTheTwoNewestFirstAndPreviewsTheTappedOne() throws Exception {
        Intent intent = openListAndTapFirst(Robolectric.buildActivity(ListImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListImageActivity.class)), 2);
        assertEquals(PreviewImageActivity.class.getName(), intent.getComponent().getClassName());
        // Cell 0 must be the newer creation, which shows both the newest-first order and that the
        // cut-out is left out of this list.
        assertEquals(column(newerCreation, "_display_name"), intent.getStringExtra("PREVIEW_IMAGE_NAME"));

        ViewPager pager = openPreview(PreviewImageActivity.class, intent).findViewById(R.id.vpImagePreview);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager starts on item 0, the tapped newest image.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void fromTheCameraThePreviewOpensOnTheNewestCreation() throws Exception {
        // No PREVIEW_IMAGE_NAME is given; with from_camera the preview still shows both creations
        // and starts on the newest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class).putExtra("from_key", "from_camera");
        ViewPager pager = openPreview(PreviewImageActivity.class, intent).findViewById(R.id.vpImagePreview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    /** Older Android lists the save folder itself: with none there, or a file in its place, both lists come up empty. */
    @Test
    public void onOlderAndroidBothListsShowEmptyWithoutASaveFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/CutPaste");
        for (File saved : folder.listFiles()) {
            assertTrue(saved.delete());
        }
        assertTrue(folder.delete());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P so the lists take the folder-listing path. It is a static shared
        // by every test in the run, so the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // First pass: no folder at all. Second pass: a plain file sits at the folder's path.
            for (boolean fileInItsPlace : new boolean[]{false, true}) {
                if (fileInItsPlace) {
                    assertTrue(folder.createNewFile());
                }
                ImageStorage.saveDirectory = folder;
                for (Class<? extends Activity> type : Arrays.asList(ListImageActivity.class, ListCutOutActivity.class)) {
                    // visible() is not needed here, because only the adapter's item count is
                    // checked.
                    Activity list = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
                    waitFor(() -> list.findViewById(R.id.progress_listImage).getVisibility() == View.GONE);
                    assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter().getItemCount());
                }
            }
        } finally {
            // Restores the shared statics and deletes the placeholder file made in the second
            // pass.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ImageStorage.saveDirectory = null;
            folder.delete();
        }
    }

    @Test
    public void cutOutListShowsTheOneCutOutAndPreviewsIt() throws Exception {
        Intent intent = openListAndTapFirst(Robolectric.buildActivity(ListCutOutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListCutOutActivity.class)), 1);
        assertEquals(PreviewCutOutActivity.class.getName(), intent.getComponent().getClassName());
        // Cut-out names start with "_Cut_", which tells this image apart from the creations.
        assertTrue(intent.getStringExtra("PREVIEW_IMAGE_NAME").startsWith("_Cut_"));

        ViewPager pager = openPreview(PreviewCutOutActivity.class, intent).findViewById(R.id.vpImagePreview);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void deleteAsksThenRemovesTheImageAndTheListReloads() throws Exception {
        ActivityController<ListImageActivity> controller = Robolectric.buildActivity(ListImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListImageActivity.class));
        Intent intent = openListAndTapFirst(controller, 2);
        PreviewImageActivity preview = openPreview(PreviewImageActivity.class, intent);
        // _data holds the path on disk, so the test can check the file itself as well as the media
        // row.
        File file = new File(column(newerCreation, "_data"));
        assertTrue(file.exists());

        preview.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that goes ahead with the delete.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals(null, column(newerCreation, "_data"));
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
        ViewPager pager = preview.findViewById(R.id.vpImagePreview);
        // The pager drops from two pages to one, and the preview stays open on the remaining
        // image.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(preview.isFinishing());

        // Back after a delete returns RESULT_OK. Passing that result to the list with the same
        // intent makes the list reload, and its count falls from 2 to 1.
        preview.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ListImageActivity list = controller.get();
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        RecyclerView grid = list.findViewById(R.id.rv_list);
        waitFor(() -> list.findViewById(R.id.progress_listImage).getVisibility() == View.GONE);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** The host refusing a delete outright, with nothing the user can confirm. */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("not allowed");
        }
    }

    @Test
    public void aDeleteTheHostRefusesKeepsTheImageAndSaysSo() throws Exception {
        // Registered under MediaStore.AUTHORITY. The creation is saved after the swap, so the
        // preview reaches it through this provider.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        Uri creation = save(false, 1_700_000_300L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("from_key", "from_list").putExtra("PREVIEW_IMAGE_NAME", column(creation, "_display_name"));
        PreviewImageActivity preview = openPreview(PreviewImageActivity.class, intent);

        preview.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected toast text includes its trailing space.
        assertEquals("Something went wrong. ", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(column(creation, "_data")).exists());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vpImagePreview)).getAdapter().getCount());
    }

    @Test
    public void infoShowsNamePathDateSizeResolutionAndType() throws Exception {
        // The older creation is used because its DATE_MODIFIED is the one checked below.
        String name = column(olderCreation, "_display_name");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("from_key", "from_list").putExtra("PREVIEW_IMAGE_NAME", name);
        PreviewImageActivity preview = openPreview(PreviewImageActivity.class, intent);
        preview.findViewById(R.id.btnOption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly, because the popup is never shown on screen to tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuInfo));

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ImageInfoDialog);
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/CutPaste/" + name);
        assertEquals(name, ((TextView) info.findViewById(R.id.tvImageName)).getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) info.findViewById(R.id.tvLocationPic)).getText().toString());
        // 1_700_000_000 s is 14 November 2023 (UTC), the 15th in zones east of UTC+1:46.
        assertTrue(((TextView) info.findViewById(R.id.tvDatePic)).getText().toString().startsWith("2023 Nov 1"));
        // The file size in KB with two decimals; for example, a 2048-byte file gives "2.00KB".
        assertEquals(String.format("%.02fKB", file.length() / 1024f), ((TextView) info.findViewById(R.id.tvSizePic)).getText().toString());
        // Matches the 120x80 bitmap written in save.
        assertEquals("120x80", ((TextView) info.findViewById(R.id.tvResolutionPic)).getText().toString());
        assertEquals("image/png", ((TextView) info.findViewById(R.id.tvTypePic)).getText().toString());
    }
}
