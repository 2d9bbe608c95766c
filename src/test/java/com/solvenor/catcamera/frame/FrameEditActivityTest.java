/*
 * Drives FrameEditActivity, the frames screen, under Robolectric through frame picking, photo
 * adding and changing, background colours, saving and recreation. Each test calls open() first,
 * which sets the controller and activity fields the helpers read. Frame-file tests copy
 * frame_gold.png into the files directory before opening, so it counts as already downloaded.
 * Picker results are fed back with receiveResult on the intent the activity last started for a
 * result. waitFor idles the main looper until asynchronous loads show in the views.
 */
package com.solvenor.catcamera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.utils.ColorPalette;
import com.solvenor.catcamera.utils.ConfigLoader;
import com.solvenor.catcamera.utils.PreferenceHelper;
import com.thuytrinh.android.collageviews.CollageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import host.ContentServer;
import host.Gallery;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditActivityTest {

    /**
     * Kept so a test can recreate the activity; activity must be reread from it afterwards.
     */
    private ActivityController<FrameEditActivity> controller;
    private FrameEditActivity activity;

    @Before
    public void startScreen() {
        // Opened before tests call Gallery.add to get Uris for their photos.
        Gallery.open();
        // What the app's start runs before any screen (SplashActivity): preferences, then the
        // asset JSON (frames.json and the rest) stored in them.
        PreferenceHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ConfigLoader.loadAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** MainActivity starts the frames screen with no extras. */
    private void open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FrameEditActivity.class);
        controller = Robolectric.buildActivity(FrameEditActivity.class, start);
        // setup() runs create, start and resume, and visible() lays the views out so they have
        // real sizes.
        activity = controller.setup().visible().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as in the collage tests: up to 400 rounds of 25 ms, then a final idle and an
     * assertion so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the Photo Frames tool and taps frame n of the first tab. */
    private void pickFrame(int position) throws InterruptedException {
        activity.findViewById(R.id.photoFramesItem).performClick();
        // Waits until the holder itself is bound, not just until the adapter has items, because
        // the list is laid out by the real layout pass here.
        waitFor(() -> {
            RecyclerView frames = activity.findViewById(R.id.recycler_frame_list);
            return frames != null && frames.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView frames = activity.findViewById(R.id.recycler_frame_list);
        // The click goes to the thumbnail image inside the item, not to the item.
        frames.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_frame_thumbnail).performClick();
    }

    private ImageView frameView() {
        return activity.findViewById(R.id.img_frame);
    }

    private int backgroundColor() {
        // The cast throws ClassCastException if the background is not a plain colour drawable.
        return ((ColorDrawable) activity.findViewById(R.id.img_background).getBackground()).getColor();
    }

    private void pickColor(int position) throws InterruptedException {
        // Idling first lets the background panel's list be built before it is looked up.
        idle();
        RecyclerView strip = activity.findViewById(R.id.recycler_colors);
        // Scrolling first lets a position beyond the visible strip get a bound holder.
        strip.scrollToPosition(position);
        waitFor(() -> {
            RecyclerView colors = activity.findViewById(R.id.recycler_colors);
            return colors != null && colors.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView colors = activity.findViewById(R.id.recycler_colors);
        colors.findViewHolderForAdapterPosition(position).itemView.findViewById(AppResources.id.img_thumbnail).performClick();
    }

    @Test
    public void framedPhotoIsSavedAndShared() throws Exception {
        // frame_gold was downloaded on an earlier run: a 300x300 gold border around a clear middle.
        File gold = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame_gold.png");
        // The path is relative to the test's working directory.
        Files.copy(Paths.get("stubs", "content", "frames", "frame_gold.png"), gold.toPath());
        // The border colour at (5, 150) of the 300x300 frame, compared later with the same
        // relative spot in the saved image.
        int goldColor = BitmapFactory.decodeFile(gold.getPath()).getPixel(5, 150);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Uri picked = Gallery.add(photo);
        open();

        pickFrame(1);
        // Both the frame drawable and the add-image button must be showing before the photo is
        // added.
        waitFor(() -> frameView().getDrawable() != null && activity.findViewById(R.id.btn_add_image).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.img_right).performClick();
        activity.findViewById(R.id.btn_add_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the picker with RESULT_OK and the red photo's Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        CollageView collage = activity.findViewById(R.id.collage_view);
        // One child in the collage view means the picked photo was placed as a card.
        waitFor(() -> collage.getChildCount() == 1 && collage.getVisibility() == View.VISIBLE);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        // Skips other started activities until ShareActivity; if none is found, share ends as null
        // and assertNotNull fails.
        while (share != null && !ShareActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(share.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The frame's border lies over the photo, which shows through the frame's clear middle.
        assertEquals(saved.getWidth(), saved.getHeight());
        // x = width * 5 / 300 is the frame's column 5 scaled to the saved size; a 600-pixel-wide
        // image is sampled at x = 10.
        assertEquals(goldColor, saved.getPixel(saved.getWidth() * 5 / 300, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void aCancelledBackgroundPickLeavesTheNextPickToThePhoto() throws Exception {
        Files.copy(Paths.get("stubs", "content", "frames", "frame_gold.png"),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame_gold.png").toPath());
        Uri[] photos = new Uri[2];
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            photos[i] = Gallery.add(photo);
        }
        open();
        pickFrame(1);
        waitFor(() -> frameView().getDrawable() != null && activity.findViewById(R.id.btn_add_image).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_add_image).performClick();
        // The red photo is added first, so the card starts red.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photos[0]));
        CollageView collage = activity.findViewById(R.id.collage_view);
        waitFor(() -> collage.getChildCount() == 1 && collage.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.img_right).performClick();

        activity.findViewById(R.id.backgroundItem).performClick();
        idle();
        activity.findViewById(R.id.btn_gallery).performClick();
        // The gallery pick for the background is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.img_left).performClick();

        // A tap on the photo card opens its tools; Change picks another photo.
        long now = SystemClock.uptimeMillis();
        float x = collage.getWidth() / 2f;
        float y = collage.getHeight() / 2f;
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        activity.findViewById(R.id.changePhotoItem).performClick();
        // The blue photo is sent back for the Change pick that follows the cancelled background
        // pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photos[1]));
        ImageView card = (ImageView) collage.getChildAt(0);
        // The card's top-left pixel turning blue shows the result replaced the photo rather than
        // going to the background.
        waitFor(() -> ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE);
    }

    @Test
    public void remoteFrameIsDownloadedAndApplied() throws Exception {
        ContentServer.start();
        open();

        // The first tab is "Light"; frame_white is its first frame and is not on the device yet.
        pickFrame(0);
        File white = new File(activity.getFilesDir(), "frame_white.png");
        waitFor(() -> frameView().getDrawable() != null);

        // The picked frame must have been saved under its name in the files directory.
        assertTrue(white.exists());
        Bitmap applied = ((BitmapDrawable) frameView().getDrawable()).getBitmap();
        assertEquals(300, applied.getWidth());
        // The applied bitmap must match the downloaded file's pixel at (5, 5).
        assertEquals(BitmapFactory.decodeFile(white.getPath()).getPixel(5, 5), applied.getPixel(5, 5));
    }

    @Test
    public void cancelRestoresTheAppliedBackgroundColour() throws Exception {
        open();
        activity.findViewById(R.id.backgroundItem).performClick();
        pickColor(3);
        activity.findViewById(R.id.img_right).performClick();
        // The colour expected at palette position 3 once it has been applied.
        int applied = Color.parseColor("#F44336");
        assertEquals(applied, backgroundColor());

        activity.findViewById(R.id.backgroundItem).performClick();
        // Picking another colour and then cancelling must restore the applied colour.
        pickColor(1);
        activity.findViewById(R.id.img_left).performClick();
        assertEquals(applied, backgroundColor());

        // A cancelled pick is not kept for the next cancel either.
        activity.findViewById(R.id.backgroundItem).performClick();
        pickColor(2);
        activity.findViewById(R.id.img_left).performClick();
        assertEquals(applied, backgroundColor());
    }

    @Test
    public void frameTabsKeepTheirFramesAndDarkStyleWhenRecreated() throws Exception {
        // The photo frame panel puts a new tabs fragment in place when it is rebuilt, so the tabs
        // are shown here on their own, as restored by the fragment manager.
        open();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_DARK)).commitNow();
        idle();
        controller.recreate();
        activity = controller.get();
        idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout_frames);
        RecyclerView frames = activity.findViewById(R.id.recycler_frame_list);
        // The dark style is expected to show white tab text after the fragment manager restores
        // the fragment.
        assertEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());
        // The restored tab's frame list must still hold its two frames.
        assertEquals(2, frames.getAdapter().getItemCount());
    }

    @Test
    public void backgroundPanelShowsEachColourOnceWhenOpenedAgain() throws Exception {
        open();
        // Another panel in between, so the background panel builds its view again.
        for (int item : new int[] {R.id.backgroundItem, R.id.photoFramesItem, R.id.backgroundItem}) {
            activity.findViewById(item).performClick();
            idle();
            activity.findViewById(R.id.img_right).performClick();
        }

        RecyclerView colors = activity.findViewById(R.id.recycler_colors);
        // The item count must equal the palette size, so reopening the panel does not add the
        // colours a second time.
        assertEquals(ColorPalette.getColors().size(), colors.getAdapter().getItemCount());
    }
}
