/*
 * Drives FreeStyleActivity end to end under Robolectric with native graphics: each test puts
 * two-colour photos in the gallery, starts the screen the way its caller does, then works its
 * panels through clicks and checks layout params, adapters, started intents and the pixels of
 * saved or shown bitmaps. Cards, lists and saves can finish on posted work, so steps that open a
 * panel are followed by idling the main looper, and anything that appears later is polled with
 * waitFor. Panels are used one after another: each is opened from its toolbar item and ended with
 * a click on img_right before the next is opened.
 */
package com.solvenor.catcamera.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.utils.ColorPalette;
import com.thuytrinh.android.collageviews.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.Gallery;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeStyleActivityTest {

    /**
     * Gallery.open() runs before every test, ahead of any Gallery.add call made by photo().
     */
    @Before
    public void registerMediaStore() {
        Gallery.open();
    }

    /** A photo whose left half is one colour and right half another. */
    private static Uri photo(int left, int right) throws Exception {
        // The bitmap is 80x60, so the split falls at column 40; for photo(RED, BLUE), pixel (10,
        // 30) is red and (50, 30) is blue, which the flip test relies on.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Only columns 40 to 79 are repainted, so eraseColor's fill stays on columns 0 to 39.
        for (int x = 40; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return Gallery.add(bitmap);
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so posted
     * work can change the condition; if the condition still fails after that, the final assertion
     * fails the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** As MainActivity starts it: the free slots are 9 minus the photos picked. */
    private static FreeStyleActivity start(Uri... photos) throws Exception {
        // freeSlots is static, so each start sets it anew; two photos leave 7, the limit that
        // addMoreTakesAtMostTheFreeSlots expects the picker to carry.
        Defaults.freeSlots = 9 - photos.length;
        // The photos go in as an ArrayList under "list_image".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeStyleActivity.class)
                .putExtra("list_image", new ArrayList<>(Arrays.asList(photos)));
        // setup() runs create, start and resume, and visible() attaches the window, so views are
        // laid out and have the sizes that the touch test reads.
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().visible().get();
        ViewGroup collage = activity.findViewById(R.id.free_collage_view);
        // The cards are added after setup returns, so the collage is polled until it holds one
        // child per photo; a start with no photos returns as soon as the collage is empty.
        waitFor(() -> collage.getChildCount() == photos.length);
        return activity;
    }

    /**
     * Assumes each collage child is an ImageView holding a BitmapDrawable; any other view or
     * drawable fails with a ClassCastException.
     */
    private static Bitmap shown(View card) {
        return ((BitmapDrawable) ((ImageView) card).getDrawable()).getBitmap();
    }

    @Test
    public void savesTheCanvasInTheChosenRatioWithTheBorderAndShares() throws Exception {
        // The photos are blue and green, so #F44336 in the saved image can come only from the
        // border.
        FreeStyleActivity activity = start(photo(Color.BLUE, Color.BLUE), photo(Color.GREEN, Color.GREEN));

        // ratioItem opens the ratio panel, and the idle lets it attach before its 16:9 label is
        // looked up.
        activity.findViewById(R.id.ratioItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_ratio_16_9).performClick();
        activity.findViewById(R.id.img_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.borderItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = activity.findViewById(R.id.recycler_colors);
        // The colour strip binds its rows later, so the test waits for row 3 to have a holder
        // before clicking it.
        waitFor(() -> colors.findViewHolderForAdapterPosition(3) != null);
        // The fourth colour of the strip is #F44336.
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_color).performClick();
        activity.findViewById(R.id.img_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving goes through the options menu item, not through a view click.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // The save is observed through the started ShareActivity intent, whose data URI points at
        // the written image; that image is read back through the content resolver.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(share.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // Allows 0.02 for rounding: 1600x900 gives 1.778 against 16/9 = 1.778, and 1600x901 gives
        // 1.776, which still passes.
        assertEquals(16 / 9f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        // A single pixel of exactly that colour is enough, so the check holds however wide the
        // border is.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.parseColor("#F44336")));
    }

    /**
     * After leaving the ratio panel for the border panel and coming back, the 9:16 label must
     * still be marked as chosen, in holo_red_light text.
     */
    @Test
    public void theReopenedRatioPanelMarksTheRatioInUse() throws Exception {
        FreeStyleActivity activity = start(photo(Color.BLUE, Color.BLUE));
        activity.findViewById(R.id.ratioItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_ratio_9_16).performClick();
        activity.findViewById(R.id.img_right).performClick();
        activity.findViewById(R.id.borderItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.img_right).performClick();

        activity.findViewById(R.id.ratioItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView marked = activity.findViewById(R.id.tv_ratio_9_16);
        assertEquals(activity.getColor(android.R.color.holo_red_light), marked.getCurrentTextColor());
    }

    @Test
    public void theThreeByFourAndFourByThreeLabelsGiveTheirOwnRatio() throws Exception {
        FreeStyleActivity activity = start(photo(Color.BLUE, Color.BLUE));
        activity.findViewById(R.id.ratioItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View canvas = activity.findViewById(R.id.free_canvas);

        activity.findViewById(R.id.tv_ratio_3_4).performClick();
        // The label click is expected to write the ratio straight into the canvas's
        // ConstraintLayout dimensionRatio, with no idle between the click and the check.
        assertEquals("3:4", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
        activity.findViewById(R.id.tv_ratio_4_3).performClick();
        assertEquals("4:3", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
    }

    /**
     * Hosts RatioFragment.newInstance(true) alone in a plain FragmentActivity, so only the
     * fragment's own recreation path is tested and none of FreeStyleActivity.
     */
    @Test
    public void theRatioPanelKeepsItsDefaultLabelWhenRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so recreate() finds it already in place.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RatioFragment.newInstance(true)).commitNow();

        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // fragment from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_ratio_default).getVisibility());
    }

    /**
     * Opening the border panel, switching to ratio, then reopening border must leave one adapter
     * row per ColorPalette colour, not the palette added twice.
     */
    @Test
    public void theReopenedBorderPanelListsEachColourOnce() throws Exception {
        FreeStyleActivity activity = start(photo(Color.BLUE, Color.BLUE));
        activity.findViewById(R.id.borderItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.img_right).performClick();
        activity.findViewById(R.id.ratioItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.img_right).performClick();

        activity.findViewById(R.id.borderItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = activity.findViewById(R.id.recycler_colors);
        assertEquals(ColorPalette.getColors().size(), colors.getAdapter().getItemCount());
    }

    /**
     * Two photos leave seven free slots; filling them all reaches nine cards, after which add-more
     * must start no picker.
     */
    @Test
    public void addMoreTakesAtMostTheFreeSlots() throws Exception {
        FreeStyleActivity activity = start(photo(Color.BLUE, Color.BLUE), photo(Color.GREEN, Color.GREEN));

        activity.findViewById(R.id.addMoreItem).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(7, picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // newRawUri seeds the ClipData with the first item, and the loop from 1 to 6 adds the
        // rest: seven URIs in all, exactly the free slots.
        ClipData picked = ClipData.newRawUri(null, photo(Color.RED, Color.RED));
        for (int i = 1; i < 7; i++) {
            picked.addItem(new ClipData.Item(photo(Color.RED, Color.RED)));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // receiveResult hands the picked URIs to the activity as the picker's OK result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        ViewGroup collage = activity.findViewById(R.id.free_collage_view);
        waitFor(() -> collage.getChildCount() == 9);

        activity.findViewById(R.id.addMoreItem).performClick();
        // With 9 cards and so 0 free slots, the click is expected to start nothing, so the queue
        // of started-for-result intents stays empty.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theChosenFilterRowIsMarked() throws Exception {
        FreeStyleActivity activity = start(photo(Color.RED, Color.BLUE), photo(Color.GREEN, Color.YELLOW));
        // The first card is selected by calling onCardSelected directly instead of through a
        // touch.
        activity.onCardSelected((CardView) ((ViewGroup) activity.findViewById(R.id.free_collage_view)).getChildAt(0));
        activity.findViewById(R.id.filterItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView filters = activity.findViewById(R.id.recycler_filters);
        waitFor(() -> filters.findViewHolderForAdapterPosition(2) != null);
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up again after the click and the idle, because the adapter can
        // rebind row 2 and the old itemView may no longer show its state.
        View row = filters.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectedFrame).getVisibility());
    }

    @Test
    public void flippingACardChangesThatCardOnly() throws Exception {
        FreeStyleActivity activity = start(photo(Color.RED, Color.BLUE), photo(Color.GREEN, Color.YELLOW));
        ViewGroup collage = activity.findViewById(R.id.free_collage_view);
        View first = collage.getChildAt(0);
        View second = collage.getChildAt(1);
        Bitmap secondBefore = shown(second);

        // The card's centre in its parent's coordinates: a card at left 0 with width 400 gives x =
        // 200. The tap is sent to the sticker view, which is expected to pass it to the card
        // beneath.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View stickers = activity.findViewById(R.id.free_sticker_view);
        // A DOWN then an UP at the same point and time, with no move between, forms a tap that
        // selects the first card before flipHorItem is clicked.
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.flipHorItem).performClick();

        Bitmap firstAfter = shown(first);
        int middle = firstAfter.getHeight() / 2;
        // photo(RED, BLUE) had red on the left, so after a horizontal flip column 1 is blue and
        // the column next to the right edge is red; both are sampled on the middle row, away from
        // the seam.
        assertEquals(Color.BLUE, firstAfter.getPixel(1, middle));
        assertEquals(Color.RED, firstAfter.getPixel(firstAfter.getWidth() - 2, middle));
        // sameAs compares size, config and pixels, so the second card must show exactly the bitmap
        // it had before.
        assertTrue(secondBefore.sameAs(shown(second)));
    }
}
