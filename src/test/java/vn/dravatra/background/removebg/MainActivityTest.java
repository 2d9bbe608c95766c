/*
 * Drives MainActivity's home screen under Robolectric and checks where each tile, drawer item,
 * back press and permission answer leads. Before each test a fresh MediaStoreProvider is
 * registered and a visible MainActivity is built. Started activities are read back from the
 * shadow, and picker or child-activity answers are fed in with receiveResult. The helpers click a
 * view or a drawer item and then idle the main looper, so posted work runs before the next started
 * intent is read. After each test the billing purchases and AdsConfig.adsDisabled are reset, so
 * premium state set in one test does not carry into the next.
 */
package vn.dravatra.background.removebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.cut.paste.background.changer.R;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.ListCutOutActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.ListImageActivity;
import com.google.android.material.navigation.NavigationView;
import com.lanbenix.billing.BillingManager;
import com.lanbenix.billing.base.BaseBillingActivity;
import com.lanbenix.tormezo.AdsConfig;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FrameEditActivity;
import com.solvenor.catcamera.freestyle.Defaults;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.MediaStoreProvider;
import vn.dravatra.background.removebg.crop.CropActivity;
import vn.dravatra.background.removebg.propurchase.ProPurchaseActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The activity under test, rebuilt before every test.
     */
    private MainActivity main;

    @Before
    public void startHome() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @After
    public void forgetPurchases() {
        ((Map<?, ?>) ReflectionHelpers.getField(BillingManager.instance, "purchases")).clear();
        AdsConfig.adsDisabled = false;
    }

    /**
     * Writes a 40x30 PNG into the cache dir under a nanoTime-based name and returns its file uri,
     * so each call yields a distinct, readable photo.
     */
    private Uri photo() throws Exception {
        File file = new File(main.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Returns the next intent started for result and consumes it. The result is null if the click
     * started nothing for result, for example when the screen was opened with a plain
     * startActivity.
     */
    private ShadowActivity.IntentForResult tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void drawer(int itemId) {
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        // Runs the menu item's action as if the user had chosen it. Flags 0 asks for no special
        // handling.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(Class<?> screen, Intent intent) {
        // Only the component's class name is compared. An implicit intent with no component fails
        // here with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Answers the host's photo picker with the given photos. */
    private void pick(ShadowActivity.IntentForResult picker, Uri... uris) {
        // The first uri goes in as the data and all of them go in as ClipData items, in order, the
        // way a multi-select picker answers. With two uris the clip holds two items; an empty
        // array throws at uris[0].
        Intent data = new Intent().setData(uris[0]);
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        data.setClipData(clip);
        // The answer is matched to the picker's own recorded intent, so the activity receives the
        // request code it used.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cutPhotoCropsThePickThenOpensThePasteScreen() throws Exception {
        Uri uri = photo();
        // Cut photo opens the picker; once it answers, the crop screen must be started for result
        // on the same uri.
        pick(tap(R.id.imgCutPhoto), uri);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(CropActivity.class, crop.intent);
        assertEquals(uri, crop.intent.getData());

        // The crop screen's answer carries the cut-out as a string extra named image_path, and
        // main must then open the paste screen.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", "content://media/1"));
        ShadowActivity.IntentForResult paste = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(PastePhotoActivity.class, paste.intent);
    }

    @Test
    public void pastePhotoWithNoCutOutsSendsTheUserToCutOne() {
        ShadowActivity.IntentForResult paste = tap(R.id.imgPastePhoto);
        assertStarted(PastePhotoActivity.class, paste.intent);
        // On a fresh provider there are no cut-outs, so the paste screen answers cancelled with no
        // data. Main then falls back to the system image picker.
        shadowOf(main).receiveResult(paste.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void editorCollageFramesAndFreeStyleOpenOnThePickedPhotos() throws Exception {
        Uri first = photo();
        Uri second = photo();
        pick(tap(R.id.imgEditor), first);
        // The editor is started with a plain startActivity, so it is read with
        // getNextStartedActivity and not the for-result variant.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertStarted(PhotoEditorActivity.class, editor);
        assertEquals(first, editor.getData());

        pick(tap(R.id.imgCollage), first, second);
        Intent collage = shadowOf(main).getNextStartedActivity();
        assertStarted(CollageActivity.class, collage);
        // The collage screen gets the picks as a serializable ArrayList under list_image, one
        // entry per picked uri: two here.
        assertEquals(2, ((ArrayList<?>) collage.getSerializableExtra("list_image")).size());

        // The frame tile opens its screen directly, with no picker, so the started intent is read
        // straight after the click.
        main.findViewById(R.id.imgFrame).performClick();
        assertStarted(FrameEditActivity.class, shadowOf(main).getNextStartedActivity());

        pick(tap(R.id.imgFree), first, second);
        assertStarted(FreeStyleActivity.class, shadowOf(main).getNextStartedActivity());
        // Besides the screen start, the static Defaults.freeSlots must read 7 once the free-style
        // screen has been opened.
        assertEquals(7, Defaults.freeSlots);
    }

    @Test
    public void albumsOpenFromTheTilesAndTheDrawer() {
        // The album tiles start their screens synchronously, so no looper idle is needed before
        // the started intent is read.
        main.findViewById(R.id.imgYourCutOut).performClick();
        assertStarted(ListCutOutActivity.class, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.imgYourCreations).performClick();
        assertStarted(ListImageActivity.class, shadowOf(main).getNextStartedActivity());
        // The drawer reaches the same albums as the tiles: nav_manage opens cut-outs and
        // nav_slideshow opens creations.
        drawer(R.id.nav_manage);
        assertStarted(ListCutOutActivity.class, shadowOf(main).getNextStartedActivity());
        drawer(R.id.nav_slideshow);
        assertStarted(ListImageActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareAndRateAreIntents() {
        drawer(R.id.nav_share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its text must contain
        // this app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.cut.paste.background.changer"));

        drawer(R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains("market://"));
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        drawer(R.id.nav_rate);
        // The store uri must name this app's package exactly, not just use the market scheme as in
        // the previous test.
        assertEquals(Uri.parse("market://details?id=com.cut.paste.background.changer"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void buyingPremiumHidesThePremiumEntries() {
        // The premium button and the premium drawer item must both open the paywall for result.
        ShadowActivity.IntentForResult fromButton = tap(R.id.btn_premium);
        assertStarted(ProPurchaseActivity.class, fromButton.intent);
        drawer(R.id.nav_premium);
        assertStarted(ProPurchaseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);

        // The paywall is built from the button's intent, then the yearly product is marked as
        // owned. Pausing and resuming makes the paywall notice the purchase, after which it
        // finishes with RESULT_OK.
        ActivityController<ProPurchaseActivity> paywall = Robolectric.buildActivity(ProPurchaseActivity.class, fromButton.intent).setup();
        BillingManager.instance.setOwned("premium_yearly");
        paywall.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall.get()).getResultCode());

        // Delivering that OK to main against the button's intent must hide the premium button, the
        // lnAds2 ad container and the premium drawer item.
        shadowOf(main).receiveResult(fromButton.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.btn_premium).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lnAds2).getVisibility());
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        assertFalse(navigationView.getMenu().findItem(R.id.nav_premium).isVisible());
    }

    @Test
    public void paywallErrorDialogOkClosesThePaywall() {
        // The paywall is built with no intent, since this test only exercises the error path.
        ProPurchaseActivity paywall = Robolectric.buildActivity(ProPurchaseActivity.class).setup().get();
        // An ITEM_UNAVAILABLE error with an empty message must show an AlertDialog whose positive
        // button closes the paywall.
        paywall.onPurchaseError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void paywallLightStatusBarKeepsTheContentBehindIt() {
        ProPurchaseActivity paywall = Robolectric.buildActivity(ProPurchaseActivity.class).setup().get();
        // setImmersiveStatusBar is not public, so it is called through reflection with true.
        ReflectionHelpers.callInstanceMethod(BaseBillingActivity.class, paywall, "setImmersiveStatusBar",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The mask ignores other UI flags, and the equality requires both the layout-fullscreen
        // flag and the light-status-bar flag to be set.
        int both = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        assertEquals(both, paywall.getWindow().getDecorView().getSystemUiVisibility() & both);
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation and the listener is attached afterwards, so only
        // the state changes caused by the back press are recorded.
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        main.getOnBackPressedDispatcher().onBackPressed();
        // The drawer starts sliding shut, and no exit dialog is asked for.
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
        assertNull(ShadowDialog.getLatestDialog());
        // The drawer is closed instantly so that the next back press finds it shut and reaches the
        // exit dialog.
        drawer.closeDrawer(GravityCompat.START, false);

        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // In the exit dialog it is the negative button that leaves: clicking it must finish main.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionGrantedOpensTheListAndCameraRefusalIsReported() {
        // Calls the permission-checking wrapper, then reads the request code it used so the answer
        // can be delivered under the same code.
        MainActivityPermissions.openImagesWithStoragePermissionWithPermissionCheck(main);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // The request itself is the host's permission screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // The permission is also granted in the shadow application, so any fresh permission check
        // after the result passes too.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(ListImageActivity.class, shadowOf(main).getNextStartedActivity());

        MainActivityPermissions.openCameraWithPermissionCheck(main);
        code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Discards the host permission screen's intent, so the assertNull below sees only what the
        // camera refusal started.
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused camera permission must start nothing and must show the
        // permission_camera_neverask toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.permission_camera_neverask), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
