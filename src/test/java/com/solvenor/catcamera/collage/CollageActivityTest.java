/*
 * Drives CollageActivity under Robolectric with real drawing, using generated two-colour photos
 * added through Gallery, then checks the pixels it shows and saves. Each test opens the screen
 * with the same "list_image" extra MainActivity sends and waits for the progress bar to hide. It
 * then clicks buttons, list items and menu items, idling the main looper so that posted work runs.
 * Gallery and the app's preferences, config, sticker catalog and save directory are prepared
 * before any activity is built. Colour checks compare exact ARGB values against the solid colours
 * painted into the photos.
 */
package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.utils.ConfigLoader;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.PreferenceHelper;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import host.ContentServer;
import host.Gallery;

/**
 * NATIVE graphics mode makes Canvas drawing and bitmap decoding produce real pixels, which every
 * colour assertion here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    @Before
    public void startApp() {
        // Opened before any test calls Gallery.add, which the photo helper uses to turn each
        // bitmap into a Uri.
        Gallery.open();
        // What MainActivity and the splash screen set up before the collage is opened.
        PreferenceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Runs after the preference helper is initialised, keeping the order the app's own start
        // uses.
        ConfigLoader.loadAll(RuntimeEnvironment.getApplication());
        StickerCatalog.init(RuntimeEnvironment.getApplication());
        ImageFileHelper.createSaveDirectory();
    }

    @After
    public void stopServer() {
        // Tests that download content start the server themselves; stopping it in @After ends it
        // even when such a test fails part way.
        ContentServer.stop();
    }

    /** A photo whose left half is left and right half is right. */
    private static Uri photo(int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with the right colour first, then the rectangle repaints
        // columns 0 to 149; photo(RED, BLUE) gives a 300x300 image, red on the left half and blue
        // on the right.
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, 150, 300, paint);
        return Gallery.add(bitmap);
    }

    /** Opens the collage as MainActivity does, and waits for the pieces. */
    private static CollageActivity open(Uri... photos) throws Exception {
        // setup() runs create, start and resume, and visible() attaches the window so views get
        // real sizes that draw() and tap() need.
        CollageActivity activity = collage(photos).setup().visible().get();
        View progress = activity.findViewById(AppResources.ViewIds.progress_bar);
        // The hidden progress bar is the only signal checked that loading has ended; waitFor fails
        // the test if it never hides.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns the controller unstarted so tests can step through the lifecycle themselves, as the
     * recreation and late-start tests do.
     */
    private static ActivityController<CollageActivity> collage(Uri... photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("list_image", new ArrayList<>(Arrays.asList(photos)));
        return Robolectric.buildActivity(CollageActivity.class, intent);
    }

    /**
     * Polls up to 400 times with a 25 ms sleep, about ten seconds, idling the main looper each
     * round so callbacks posted from background work run. A final idle and assertTrue turn a
     * timeout into a test failure rather than a silent return.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView.ViewHolder item(CollageActivity activity, int listId, int position) throws Exception {
        // Waits until the list exists and its adapter holds more than position items, so the
        // holder looked up below can exist.
        waitFor(() -> activity.findViewById(listId) != null
                && ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount() > position);
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView binds no view holders until it is measured and laid out; forcing
        // 1000x1000 lets findViewHolderForAdapterPosition find items whose views fit in that
        // space, and returns null for those that don't.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void chooseLayout(CollageActivity activity, int position) throws Exception {
        activity.findViewById(AppResources.ViewIds.btn_layout).performClick();
        // The click goes to the square puzzle view inside the item, not to the item itself.
        item(activity, AppResources.ViewIds.recycler_view_layouts, position).itemView
                .findViewById(AppResources.ViewIds.square_puzzle_view).performClick();
        // Waits on the progress bar again so the test draws or taps only after the new layout's
        // loading has ended.
        View progress = activity.findViewById(AppResources.ViewIds.progress_bar);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private static Bitmap draw(View view) {
        // createBitmap rejects a zero width or height, so the view must already have been laid
        // out, which open() ensures with visible().
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place, with no movement between, read as a tap; x and y
        // are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling that the view posts after the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the collage, where the one photo lies. */
    private static void tapThePhoto(CollageActivity activity) {
        PuzzleView puzzle = activity.findViewById(AppResources.ViewIds.puzzle_view);
        // Halving the width and height aims at the centre of the puzzle view.
        tap(puzzle, puzzle.getWidth() / 2f, puzzle.getHeight() / 2f);
    }

    /** Where a pixel of the given colour lies, or null. */
    private static int[] find(Bitmap bitmap, int color) {
        // Steps by two in both directions, testing a quarter of the pixels, and returns the first
        // match reading row by row from the top left. A patch of the colour narrower than two
        // pixels can be missed, and antialiased edge pixels never match.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    @Test
    public void threePhotosChangeLayoutAddStickerAndSave() throws Exception {
        CollageActivity activity = open(photo(Color.RED, Color.RED), photo(Color.GREEN, Color.GREEN), photo(Color.BLUE, Color.BLUE));
        // Layout position 2 in the panel for three photos.
        chooseLayout(activity, 2);
        activity.findViewById(AppResources.ViewIds.btn_sticker).performClick();
        // The first sticker icon is clicked straight from the panel's icon list.
        item(activity, AppResources.id.recycler_sticker_icons, 0).itemView.performClick();
        shadowOf(activity).clickMenuItem(AppResources.ViewIds.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        Uri saved;
        // Sorting by _ID descending puts the newest row, the saved collage, first.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            // The three picked photos and, newest, the collage.
            assertEquals(4, cursor.getCount());
            cursor.moveToFirst();
            // Column 0 holds the _ID, appended as a path segment to build the saved image's Uri.
            saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
        }
        Bitmap image;
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            image = BitmapFactory.decodeStream(in);
        }
        // Each photo's solid colour appearing somewhere shows all three pieces were drawn into the
        // saved image.
        assertNotNull(find(image, Color.RED));
        assertNotNull(find(image, Color.GREEN));
        assertNotNull(find(image, Color.BLUE));
        // The save is expected to start ShareActivity next, with the saved image's Uri as its
        // data.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved, share.getData());
    }

    @Test
    public void onePhotoIsASharpShapeOnItsBlurredCopyWithABorder() throws Exception {
        // Red on the left half and blue on the right, so the middle column of the collage crosses
        // the edge between them.
        CollageActivity activity = open(photo(Color.RED, Color.BLUE));
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.ViewIds.shape_layout).getVisibility());
        View export = activity.findViewById(AppResources.ViewIds.export_layout);
        Bitmap collage = draw(export);
        int middle = collage.getWidth() / 2;
        // Across the middle, the photo in the shape changes from red to blue within a few pixels;
        // near the top, outside the shape, the blurred copy blends them over many.
        assertTrue(blended(collage, collage.getHeight() / 2, middle) <= 3);
        // At a twelfth of the height, at least eight of the 41 pixels must be mixed, which only a
        // spread-out blend gives.
        assertTrue(blended(collage, collage.getHeight() / 12, middle) >= 8);

        // The padding bar sets the width of the white border around the shape.
        int border = white(collage);
        assertTrue(border > 0);
        SeekBar padding = activity.findViewById(AppResources.ViewIds.padding_seek_bar);
        // Setting the progress is expected to redraw with the new border at once, since the next
        // draw follows with no idle.
        padding.setProgress(0);
        assertEquals(0, white(draw(export)));
        padding.setProgress(100);
        assertTrue(white(draw(export)) > border);
    }

    /** Pixels of the row near x that are neither the photo's red nor its blue. */
    private static int blended(Bitmap bitmap, int y, int x) {
        int count = 0;
        for (int i = x - 20; i <= x + 20; i++) {
            int pixel = bitmap.getPixel(i, y);
            if (pixel != Color.RED && pixel != Color.BLUE) {
                count++;
            }
        }
        return count;
    }

    /** White pixels of the middle row, leaving out the margins of the background piece. */
    private static int white(Bitmap bitmap) {
        int count = 0;
        // Skips a twentieth of the width at each side; for a 1000-pixel row it counts columns 50
        // to 949 of the middle row that are exactly white.
        for (int x = bitmap.getWidth() / 20; x < bitmap.getWidth() * 19 / 20; x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() / 2) == Color.WHITE) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void filterAllWithOnePhotoAlsoFiltersTheBlurredBackground() throws Exception {
        CollageActivity activity = open(photo(Color.RED, Color.BLUE));
        // Opens the Filter all panel; the helper below then clicks inside it.
        activity.findViewById(AppResources.ViewIds.btn_filter_all).performClick();
        // The third filter, "Dark", then in the same panel the fifth, "Mono", which takes the colour out.
        int dark = filterAll(activity, 2);
        int pixel = filterAll(activity, 4);
        // Mono must change the background away from the Dark result, not leave it as it was.
        assertTrue(pixel != dark);
        // Equal red, green and blue channels mean the background pixel is grey.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
        // Choosing Dark again must give the same pixel as the first time, so the test expects each
        // choice to replace the previous filter rather than stack on it.
        assertEquals(dark, filterAll(activity, 2));
    }

    /** Chooses a filter in the open Filter all panel; returns a pixel of the blurred background. */
    private static int filterAll(CollageActivity activity, int position) throws Exception {
        item(activity, AppResources.ViewIds.recycler_filters, position).itemView.performClick();
        View progress = activity.findViewById(AppResources.ViewIds.progress_bar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Near the top, outside the shape, lies the blurred background (piece 0).
        Bitmap collage = draw(activity.findViewById(AppResources.ViewIds.export_layout));
        // A quarter of the width in and a twelfth of the height down, a point the shape does not
        // cover.
        return collage.getPixel(collage.getWidth() / 4, collage.getHeight() / 12);
    }

    @Test
    public void blurBarAfterFlippingTheOnePhotoChangesTheBackground() throws Exception {
        CollageActivity activity = open(photo(Color.RED, Color.BLUE));
        // Tapping the single photo selects it and brings up its tools, including the flip button
        // used next.
        tapThePhoto(activity);
        activity.findViewById(AppResources.ViewIds.flipHorItem).performClick();
        activity.findViewById(AppResources.ViewIds.btn_background).performClick();
        // Idling lets the background panel finish appearing before the before-image is drawn and
        // the bar is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View export = activity.findViewById(AppResources.ViewIds.export_layout);
        Bitmap before = draw(export);
        SeekBar blur = activity.findViewById(AppResources.id.seekbar_opacity);
        // A tap a tenth of the way along the bar moves it toward its low end, lowering the blur.
        tap(blur, blur.getWidth() / 10f, blur.getHeight() / 2f);
        // Near the top, outside the shape, the lighter blur blends red and blue over fewer pixels.
        int middle = before.getWidth() / 2, top = before.getHeight() / 12;
        assertTrue(blended(draw(export), top, middle) < blended(before, top, middle));
    }

    @Test
    public void flipChangesTheTappedPieceOnly() throws Exception {
        // Six distinct colours, two per photo, so every pixel's colour tells which piece and which
        // half it came from.
        CollageActivity activity = open(photo(Color.RED, Color.GREEN), photo(Color.BLUE, Color.YELLOW), photo(Color.CYAN, Color.MAGENTA));
        PuzzleView puzzle = activity.findViewById(AppResources.ViewIds.puzzle_view);
        Bitmap before = draw(puzzle);
        int[] red = find(before, Color.RED);
        // Tapping a red pixel selects the piece holding the first photo before the flip.
        tap(puzzle, red[0], red[1]);
        activity.findViewById(AppResources.ViewIds.flipHorItem).performClick();
        Bitmap after = draw(puzzle);

        List<Integer> others = Arrays.asList(Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA);
        int flipped = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                int was = before.getPixel(x, y);
                // Pixels of the other two pieces must be unchanged; pixels that were green or of
                // no listed colour are not checked.
                if (others.contains(was)) {
                    assertEquals(was, after.getPixel(x, y));
                } else if (was == Color.RED && after.getPixel(x, y) == Color.GREEN) {
                    flipped++;
                }
            }
        }
        // More than 100 such pixels rules out a few edge pixels changing by chance.
        assertTrue(flipped > 100);
    }

    @Test
    public void everyAreaOfTheChosenLayoutGetsAPieceEvenWhenAPhotoFailsToLoad() throws Exception {
        Uri missing = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        // No Gallery.add call in this test produced the third Uri, so loading it is expected to
        // fail.
        CollageActivity activity = open(photo(Color.RED, Color.RED), photo(Color.BLUE, Color.BLUE), missing);
        // Layout position 1 in the panel for three photos, whose areas must all end up filled.
        chooseLayout(activity, 1);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The layout list is read after back is pressed, so its view must still exist.
        LayoutAdapter layouts = (LayoutAdapter) ((RecyclerView) activity.findViewById(AppResources.ViewIds.recycler_view_layouts)).getAdapter();

        // Tapping over the whole view selects each piece in turn; an area without a piece selects none.
        PuzzleView puzzle = activity.findViewById(AppResources.ViewIds.puzzle_view);
        Set<Integer> pieces = new HashSet<>();
        // An 11 by 11 grid at twelfths of the size, 121 taps that keep off the outer edges.
        for (int y = 1; y < 12; y++) {
            for (int x = 1; x < 12; x++) {
                tap(puzzle, puzzle.getWidth() * x / 12f, puzzle.getHeight() * y / 12f);
                // Records which piece each tap selected; -1 when a tap selected none.
                pieces.add(puzzle.getHandlingPiecePosition());
            }
        }
        pieces.remove(-1);
        // Every area of the chosen layout must have been selected by some tap, so each has a piece
        // even though one photo failed.
        assertEquals(layouts.getLayoutAt(1).getAreaCount(), pieces.size());
    }

    @Test
    public void theOnePhotosToolsOpenAgainWithoutZoomAndRotate() throws Exception {
        CollageActivity activity = open(photo(Color.RED, Color.BLUE));
        tapThePhoto(activity);
        activity.findViewById(AppResources.ViewIds.img_right).performClick();
        // The sticker panel takes the tools' place before the photo is tapped again.
        activity.findViewById(AppResources.ViewIds.btn_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(AppResources.ViewIds.img_right).performClick();
        tapThePhoto(activity);
        // On this second opening the zoom-in and rotate tools must stay hidden for the single
        // photo.
        assertEquals(View.GONE, activity.findViewById(AppResources.ViewIds.zoomInItem).getVisibility());
        assertEquals(View.GONE, activity.findViewById(AppResources.ViewIds.rotateItem).getVisibility());
    }

    @Test
    public void theLayoutPanelStillListsTheLayoutsForThePhotosAfterRecreation() throws Exception {
        // setup() without visible(); the panel is opened before the activity is recreated.
        ActivityController<CollageActivity> controller = collage(photo(Color.RED, Color.RED), photo(Color.BLUE, Color.BLUE)).setup();
        controller.get().findViewById(AppResources.ViewIds.btn_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int layouts = PuzzleUtils.getLayoutsForCount(2).size();
        // item() asserts through waitFor that the recreated activity's layout list reaches the
        // last layout for two photos; that wait is this test's check.
        item(controller.recreate().get(), AppResources.ViewIds.recycler_view_layouts, layouts - 1);
    }

    @Test
    public void piecesLoadedBeforeTheScreenStartsAreFilledWhenItStarts() throws Exception {
        // Only created, so the photo loads can finish before the screen has started.
        ActivityController<CollageActivity> controller = collage(photo(Color.RED, Color.RED), photo(Color.BLUE, Color.BLUE)).create();
        // Time for the loads to end while the screen is not started.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        CollageActivity activity = controller.start().resume().visible().get();
        View progress = activity.findViewById(AppResources.ViewIds.progress_bar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Blue from the second photo in the puzzle view shows that pieces loaded before start were
        // filled in afterwards.
        assertNotNull(find(draw(activity.findViewById(AppResources.ViewIds.puzzle_view)), Color.BLUE));
    }

    @Test
    public void downloadedOverlayStickerFilterAndBackgroundReportSuccess() throws Exception {
        // Started before the activity opens so downloadable items are served when the panels ask
        // for them.
        ContentServer.start();
        CollageActivity activity = open(photo(Color.RED, Color.RED), photo(Color.BLUE, Color.BLUE));
        String success = activity.getString(R.string.message_apply_filter_to_image_successfully);
        activity.findViewById(AppResources.ViewIds.btn_filter).performClick();
        item(activity, AppResources.ViewIds.recycler_overlays, 0).itemView
                .findViewById(AppResources.ViewIds.img_overlay_thumb).performClick();
        // The overlay's download must end with the success message in the loading dialog.
        assertEquals(success, downloaded(activity));

        activity.findViewById(AppResources.ViewIds.btn_sticker).performClick();
        // After the cat and dog faces comes "Shapes", served by the content server.
        item(activity, AppResources.id.recycler_sticker_categories, 2).itemView.performClick();
        item(activity, AppResources.id.recycler_sticker_icons, 0).itemView.performClick();
        assertEquals(success, downloaded(activity));

        activity.findViewById(AppResources.ViewIds.btn_filter_all).performClick();
        // The served filters, "Warm" and "Cool", end the list.
        item(activity, AppResources.ViewIds.recycler_filters, 0);
        RecyclerView filters = activity.findViewById(AppResources.ViewIds.recycler_filters);
        // The last filter in the list is one of the served ones and needs a download.
        item(activity, AppResources.ViewIds.recycler_filters, filters.getAdapter().getItemCount() - 1).itemView.performClick();
        assertEquals(success, downloaded(activity));

        activity.findViewById(AppResources.ViewIds.btn_background).performClick();
        // The click goes to the thumbnail inside the first background item.
        item(activity, AppResources.id.recycler_backgrounds, 0).itemView
                .findViewById(AppResources.id.img_thumbnail).performClick();
        assertEquals(success, downloaded(activity));
    }

    /** Waits for the newest loading dialog to leave "processing"; returns its message. */
    private static String downloaded(CollageActivity activity) throws Exception {
        // Reads the status text of the most recently shown dialog, which the downloads above are
        // expected to show.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.text_status);
        String processing = activity.getString(R.string.processing);
        // contentEquals compares the dialog's CharSequence with the string. Any message other than
        // processing ends the wait, so a failure message is returned too and the caller's
        // assertEquals catches it.
        waitFor(() -> !processing.contentEquals(status.getText()));
        return status.getText().toString();
    }
}
