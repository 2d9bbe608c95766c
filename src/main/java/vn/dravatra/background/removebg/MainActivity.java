/*
 * Runs the home screen: a toolbar with a navigation drawer, a grid of feature tiles and a premium
 * button, all routed through onClick and onNavigationItemSelected. Each tile either opens an image
 * picker or first picks a permission branch from StoragePermissionPolicy and then starts an
 * editing screen. Picker and screen results come back through the ActivityResultLaunchers declared
 * as fields, and their callbacks move on to the next step, for example cut-out pick, then crop,
 * then the paste flow. Permission-gated methods carry PermissionsDispatcher annotations and are
 * reached through the generated MainActivityPermissions class, which onRequestPermissionsResult
 * feeds. photoUri is the one mutable field shared between launching the camera and handling its
 * result.
 */
package vn.dravatra.background.removebg;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import compat.StoragePermissionPolicy;

import app.prefs.AppPrefs;

import session.SessionContext;
import session.SessionTimer;

import com.lanbenix.tormezo.AdManager;
import com.lanbenix.tormezo.ExitDialogFragment;
import com.lanbenix.tormezo.MyExitNativeView;
import com.cut.paste.background.changer.R;
import com.darsh.multipleimageselect.models.Image;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.ListCutOutActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.ListImageActivity;
import com.google.android.material.navigation.NavigationView;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FrameEditActivity;
import com.solvenor.catcamera.freestyle.Defaults;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.PreferenceHelper;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.solvenor.pastephoto.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import vn.dravatra.background.removebg.crop.CropActivity;
import vn.dravatra.background.removebg.propurchase.ProPurchaseActivity;

@RuntimePermissions
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Written by openCamera and takePhoto just before the capture intent is launched, and read
     * back by onCameraResult as the file the camera wrote into.
     */
    private Uri photoUri;
    /**
     * Caps both multi-pickers and sets the free-style slot count: picking 3 images leaves 9 - 3 =
     * 6 free slots.
     */
    private static final int maxImageCount = 9;
    /**
     * One images-only request, reused by every visual-media launcher below.
     */
    private PickVisualMediaRequest pickRequest =
            new PickVisualMediaRequest.Builder()
                    .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                    .build();

    /**
     * All launchers are registered in field initializers, which run while the activity is being
     * constructed; the Activity Result API requires registration before the activity reaches
     * STARTED.
     */
    private ActivityResultLauncher<Intent> collageLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onCollageResult);

    private ActivityResultLauncher<PickVisualMediaRequest> editorPickLauncher =
            registerForActivityResult(
                    new PickVisualMedia(), this::onEditorUriResult);

    /**
     * PickMultipleVisualMedia lets the user select at most maxImageCount items and returns an
     * empty list on cancel.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> collageListLauncher =
            registerForActivityResult(
                    new PickMultipleVisualMedia(maxImageCount), this::onCollageListPicked);

    private ActivityResultLauncher<PickVisualMediaRequest> freeStyleListLauncher =
            registerForActivityResult(
                    new PickMultipleVisualMedia(maxImageCount), this::onFreeStyleListPicked);

    /**
     * Launched with PastePhotoActivity; its result callback only reacts to a cancel.
     */
    private ActivityResultLauncher<Intent> cutPhotoResultLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onCutPhotoResult);

    /**
     * Launched with CropActivity; its callback ignores the result code and always goes on to the
     * paste flow.
     */
    private final ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onPastePhotoResult);

    /**
     * Receives the ACTION_PICK chooser result from pickImageFromGallery.
     */
    private ActivityResultLauncher<Intent> pickPictureLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onPickImageResult);

    /**
     * Receives the camera capture result; the photo itself is at photoUri, not in the result
     * intent.
     */
    private ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onCameraResult);

    /**
     * Single-image picker used by the cut-out tile; a chosen image goes straight to cropping.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> cutOutLauncher =
            registerForActivityResult(
                    new PickVisualMedia(), this::onCutOutUriResult);

    /**
     * Expects an "images" list of Image and uses only its first entry for the editor.
     */
    private ActivityResultLauncher<Intent> singleImageLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onSingleImageResult);

    private ActivityResultLauncher<Intent> freeStyleMultiLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onFreeStyleResult);

    private final ActivityResultLauncher<Intent> proPurchaseLauncher =
            registerForActivityResult(
                    new StartActivityForResult(), this::onProPurchaseResult);

    /**
     * Turns a returned "images" list of Image objects into their URIs and starts the collage with
     * permission handling.
     */
    private void onCollageResult(ActivityResult result) {
        // A cancel or missing data ends the flow silently.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
        // An absent or empty list is treated like a cancel.
        if (images == null || images.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Image image : images) {
            uris.add(image.uri);
        }
        startCollage(uris);
    }

    /**
     * The visual-media picker gives null when the user backs out.
     */
    private void onEditorUriResult(Uri uri) {
        if (uri == null) {
            return;
        }
        openPhotoEditor(uri);
    }

    /**
     * Multi-pick result for the collage; it opens the collage directly, without the startCollage
     * permission branch.
     */
    private void onCollageListPicked(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        // Copied into an ArrayList because the intent extra takes the Serializable ArrayList
        // overload, which a plain List does not guarantee.
        openCollageWithImages(new ArrayList<>(uris));
    }

    /**
     * Multi-pick result for free style; it sets the remaining slot count before opening the
     * screen.
     */
    private void onFreeStyleListPicked(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        ArrayList<Uri> list = new ArrayList<>(uris);
        // Example: 4 images picked gives freeSlots = 9 - 4 = 5.
        Defaults.freeSlots = maxImageCount - uris.size();
        openFreeStyleWithImages(list);
    }

    /**
     * Only a cancel from the paste-photo screen is handled.
     */
    private void onCutPhotoResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_CANCELED) {
            // A synthetic click on the cut-photo tile runs onClick, which relaunches the cut-out
            // picker, so cancelling the paste step returns the user to choosing an image.
            findViewById(R.id.imgCutPhoto).performClick();
        }
    }

    /**
     * Called whatever CropActivity returned, so leaving the crop screen always leads into the
     * paste flow through pickPastePhoto.
     */
    private void onPastePhotoResult(ActivityResult result) {
        pickPastePhoto();
    }

    private void onPickImageResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        // The picked image URI is carried in the result intent's data field.
        startCrop(result.getData().getData());
    }

    private void onCameraResult(ActivityResult result) {
        // Without the URI set at launch time there is nothing to crop, so the result is dropped.
        if (result.getResultCode() != RESULT_OK || photoUri == null) {
            return;
        }
        startCrop(photoUri);
    }

    private void onCutOutUriResult(Uri uri) {
        if (uri == null) {
            return;
        }
        openCrop(uri);
    }

    /**
     * Only the first selected Image is used, even if several were returned.
     */
    private void onSingleImageResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
        if (images == null || images.isEmpty()) {
            return;
        }
        startEditor(images.get(0).uri);
    }

    /**
     * Same unpacking as onCollageResult, but the URIs go to the free-style screen.
     */
    private void onFreeStyleResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
        if (images == null || images.isEmpty()) {
            return;
        }
        ArrayList<Uri> list = new ArrayList<>();
        for (Image image : images) {
            list.add(image.uri);
        }
        startFreeStyle(list);
    }

    /**
     * A successful purchase screen re-runs the premium check so the upsell views disappear without
     * a restart.
     */
    private void onProPurchaseResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            hidePremiumIfPurchased();
        }
    }

    /**
     * These three entry points share pickRequest, so every picker shows images only.
     */
    void openEditorFromMenu() {
        editorPickLauncher.launch(pickRequest);
    }

    void openCollageFromMenu() {
        collageListLauncher.launch(pickRequest);
    }

    void openFreeStyleFromMenu() {
        // Resets the slot count before launching, so a cancelled pick does not leave a stale count
        // from an earlier session.
        Defaults.resetFreeSlots();
        freeStyleListLauncher.launch(pickRequest);
    }

    /**
     * When the policy reports no write permission is needed, the annotated method is called
     * directly and skips its WRITE_EXTERNAL_STORAGE check; otherwise the generated wrapper
     * requests it first.
     */
    private void startEditor(Uri uri) {
        if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            openPhotoEditor(uri);
        } else {
            MainActivityPermissions.openPhotoEditorWithPermissionCheck(this, uri);
        }
    }

    /**
     * Same two-way branch as startEditor, for the collage screen.
     */
    private void startCollage(ArrayList<Uri> uris) {
        if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            openCollageWithImages(uris);
        } else {
            MainActivityPermissions.openCollageWithImagesWithPermissionCheck(this, uris);
        }
    }

    /**
     * Same two-way branch as startEditor, for the free-style screen.
     */
    private void startFreeStyle(ArrayList<Uri> uris) {
        if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            openFreeStyleWithImages(uris);
        } else {
            MainActivityPermissions.openFreeStyleWithImagesWithPermissionCheck(this, uris);
        }
    }

    /**
     * Same two-way branch as startEditor, for the crop screen.
     */
    private void startCrop(Uri uri) {
        if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            openCrop(uri);
        } else {
            MainActivityPermissions.openCropWithPermissionCheck(this, uri);
        }
    }

    /**
     * Unlike the start* methods, both branches go through a permission check: openCamera needs
     * only CAMERA, while takePhoto needs CAMERA plus WRITE_EXTERNAL_STORAGE. Both end in the same
     * capture and crop flow.
     */
    private void startCameraFlow() {
        if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.openCameraWithPermissionCheck(this);
        } else {
            MainActivityPermissions.takePhotoWithPermissionCheck(this);
        }
    }

    /**
     * When AppPrefs reports the flag as enabled, hides the premium button, the lnAds2 container
     * and the drawer's premium item. Nothing is shown again when the flag is off.
     */
    private void hidePremiumIfPurchased() {
        if (AppPrefs.isEnabled(this)) {
            findViewById(R.id.btn_premium).setVisibility(View.GONE);
            findViewById(R.id.lnAds2).setVisibility(View.GONE);
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.nav_premium).setVisible(false);
        }
    }

    /**
     * Gives the premium icon a single transparent tint with DST_IN mode, which multiplies the
     * icon's alpha by the tint's, and then sets the same drawable back on the menu item.
     */
    private void tintPremiumIcon() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Drawable icon = navigationView.getMenu().findItem(R.id.nav_premium).getIcon();
        DrawableCompat.setTintList(icon, ColorStateList.valueOf(Color.TRANSPARENT));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.DST_IN);
        navigationView.getMenu().findItem(R.id.nav_premium).setIcon(icon);
    }

    /**
     * Builds a filled oval with a 100 x 100 pixel intrinsic size in the given color.
     */
    private Drawable createCircleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(100, 100);
        return drawable;
    }

    /**
     * Launched through proPurchaseLauncher so that a RESULT_OK can trigger hidePremiumIfPurchased.
     */
    private void openProPurchase() {
        Intent intent = new Intent(this, ProPurchaseActivity.class);
        proPurchaseLauncher.launch(intent);
    }

    /**
     * The dialog's child views exist only once it has been shown, so the click listeners are
     * attached after show() and only when it is actually showing.
     */
    private void showSelectPhotoDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(LayoutInflater.from(this).inflate(R.layout.view_title_dialog, null))
                .setView(R.layout.dialog_select_photo)
                .create();
        // Showing a dialog on a finishing activity can fail, so the show is skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
        if (dialog.isShowing()) {
            // Each choice starts its flow and then closes the dialog.
            dialog.findViewById(R.id.imgCamera).setOnClickListener(v -> {
                startCameraFlow();
                dialog.dismiss();
            });
            dialog.findViewById(R.id.imgGallery).setOnClickListener(v -> {
                selectFromGallery();
                dialog.dismiss();
            });
        }
    }

    /**
     * Gallery branch order: READ_MEDIA_IMAGES first, then READ_EXTERNAL_STORAGE only, then the
     * read-and-write variant. Every branch ends in pickImageFromGallery.
     */
    private void selectFromGallery() {
        if (StoragePermissionPolicy.INSTANCE.usesMediaImagesPermission()) {
            MainActivityPermissions.pickImageMediaPermissionWithPermissionCheck(this);
        } else if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.pickImageStoragePermissionWithPermissionCheck(this);
        } else {
            MainActivityPermissions.pickImageFromGalleryWithPermissionCheck(this);
        }
    }

    /**
     * Read-only variant for the "your creations" list; it delegates to openImagesWithAd, called
     * directly with no further check.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void openImagesWithStoragePermission() {
        openImagesWithAd();
    }

    /**
     * Opens the paste screen through cutPhotoResultLauncher so that a cancel there can send the
     * user back to the cut-out picker.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openPastePhotoActivity() {
        Intent intent = new Intent(this, PastePhotoActivity.class);
        cutPhotoResultLauncher.launch(intent);
    }

    /**
     * Plain navigation, used as the follow-up action once the interstitial step is done.
     */
    void openListImages() {
        Intent intent = new Intent(this, ListImageActivity.class);
        startActivity(intent);
    }

    void openListCutOuts() {
        Intent intent = new Intent(this, ListCutOutActivity.class);
        startActivity(intent);
    }

    /**
     * Hands openListCutOuts to AdManager's interstitial call as the action to continue with.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openCutOutsWithAd() {
        AdManager.getInstance().showInterstitialAd(this, this::openListCutOuts);
    }

    /**
     * Read-only and media-permission variants only differ in the permission they request; both end
     * in openCutOutsWithAd.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void openCutOutsWithStoragePermission() {
        openCutOutsWithAd();
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    void openCutOutsWithMediaPermission() {
        openCutOutsWithAd();
    }

    /**
     * Shows the exit fragment and finishes the activity through its exit listener. Showing after
     * state has been saved throws IllegalStateException, which is caught so the app does not
     * crash.
     */
    private void showExitAd() {
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.setOnExitListener(this::finish);
        try {
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button that finishes carries the R.string.yes label and is set as the negative button,
     * while the R.string.no button does nothing. If the window token is gone, the activity
     * finishes instead of showing the prompt.
     */
    private void showExitPrompt() {
        Dialog exitDialog = new AlertDialog.Builder(this)
                .setIcon(com.darsh.multipleimageselect.R.mipmap.ic_launcher)
                .setTitle(R.string.exit_confirm)
                .setNegativeButton(getString(R.string.yes), (dialog, which) -> finish())
                .setPositiveButton(getString(R.string.no), (dialog, which) -> {
                })
                .create();
        try {
            exitDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The back-press path uses this dialog: the cancel button only dismisses it, and the
     * feedback_exit button finishes the activity.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(com.darsh.multipleimageselect.R.mipmap.ic_launcher)
                .setTitle(com.darsh.multipleimageselect.R.string.app_name)
                .setMessage(getString(R.string.exit_confirm))
                .setPositiveButton(getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())

                .setNegativeButton(getString(R.string.feedback_exit),
                        (dialog, which) -> finish())
                .show();

    }

    /**
     * Sends plain text, made of the share message and a store link built from the app's package
     * id, through a chooser so the user picks the target app.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(com.darsh.multipleimageselect.R.string.app_name));
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.text_share_app)
                        + "\nhttps://play.google.com/store/apps/details?id="
                        + "com.cut.paste.background.changer");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.share_using)));
    }

    /**
     * Tries the market: scheme first and falls back to a web URL when no app handles it.
     * NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
     * opens it in a separate task.
     */
    private void openAppOnMarket() {
        Uri uri = Uri.parse("market://details?id=" + "com.cut.paste.background.changer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + "com.cut.paste.background.changer")));
        }
    }

    /**
     * Same market-then-web fallback, here for a publisher search.
     */
    private void openPublisherPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + "Sample Studio")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:" + "Sample Studio")));
        }
    }

    /**
     * Branch order: no permission, then READ_MEDIA_IMAGES, then READ_EXTERNAL_STORAGE, then read
     * plus write. Every branch ends in openImagesWithAd.
     */
    private void openYourCreations() {
        if (StoragePermissionPolicy.INSTANCE.needsNoPermission()) {
            openImagesWithAd();
        } else if (StoragePermissionPolicy.INSTANCE.usesMediaImagesPermission()) {
            MainActivityPermissions.openImagesWithMediaPermissionWithPermissionCheck(this);
        } else if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.openImagesWithStoragePermissionWithPermissionCheck(this);
        } else {
            MainActivityPermissions.openImagesWithAdWithPermissionCheck(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    void openImagesWithMediaPermission() {
        openImagesWithAd();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openImagesWithAd() {
        AdManager.getInstance().showInterstitialAd(this, this::openListImages);
    }

    /**
     * Inset hook from BaseActivity: pads the content view by the system-bar insets and colours the
     * decor view so the padded area matches the background.
     */
    @Override
    public void handleInsets(View v, Insets insets) {
        v.setPadding(insets.left, insets.top,
                insets.right, insets.bottom);
        getWindow().getDecorView().setBackgroundColor(
                getColor(R.color.background)
        );
    }

    /**
     * Same four-way permission branch as openYourCreations, ending in openCutOutsWithAd.
     */
    private void openYourCutOuts() {
        if (StoragePermissionPolicy.INSTANCE.needsNoPermission()) {
            openCutOutsWithAd();
        } else if (StoragePermissionPolicy.INSTANCE.usesMediaImagesPermission()) {
            MainActivityPermissions.openCutOutsWithMediaPermissionWithPermissionCheck(this);
        } else if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.openCutOutsWithStoragePermissionWithPermissionCheck(this);
        } else {
            MainActivityPermissions.openCutOutsWithAdWithPermissionCheck(this);
        }
    }

    /**
     * Media and storage variants both end in openPastePhotoActivity, called directly with no
     * further check.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    void openPastePhotoMediaPermission() {
        openPastePhotoActivity();
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void openPastePhotoStoragePermission() {
        openPastePhotoActivity();
    }

    /**
     * Sets up session state, the drawer, tile listeners, helper libraries and back handling, then
     * applies the premium state once all views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainNew);
        setContentView(R.layout.activity_main);
        // Initialised with the application context, and before the session start time is stamped.
        SessionContext.getInstance().init(getApplicationContext());
        SessionTimer.setStartTime(System.currentTimeMillis());
        // Marks the language choice as made.
        AppPreferences.setLanguageSelected(true);
        // Preloads the exit native view through its preload call.
        MyExitNativeView.preload(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState aligns its
        // icon with the current drawer state before a custom icon replaces it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_menu_new);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Every tile and the premium button share the single onClick dispatcher.
        findViewById(R.id.btn_premium).setOnClickListener(this);
        findViewById(R.id.imgCutPhoto).setOnClickListener(this);
        findViewById(R.id.imgPastePhoto).setOnClickListener(this);
        findViewById(R.id.imgEditor).setOnClickListener(this);
        findViewById(R.id.imgCollage).setOnClickListener(this);
        findViewById(R.id.imgFrame).setOnClickListener(this);
        findViewById(R.id.imgFree).setOnClickListener(this);
        findViewById(R.id.imgYourCutOut).setOnClickListener(this);
        findViewById(R.id.imgYourCreations).setOnClickListener(this);

        // prepare libraries
        ImageFileHelper.createSaveDirectory();
        StickerCatalog.init(this);
        PreferenceHelper.getInstance().init(this);
        // An enabled callback takes over back presses: an open drawer is closed first, and only a
        // back press with the drawer closed shows the exit dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawers();
                } else {
                    exitDialogFromActivity(MainActivity.this);
                }
            }
        });
        // Tinting and hiding run last because both look up the drawer menu and the views inflated
        // above.
        tintPremiumIcon();
        hidePremiumIfPurchased();
    }

    /**
     * Static helper used by the back callback to reach showExitDialog on the outer activity.
     */
    private static void exitDialogFromActivity(MainActivity activity) {
        activity.showExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings is consumed with no action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unknown item ids fall through with no action, but the drawer is still closed and the
        // selection still reported as handled.
        int id = item.getItemId();
        if (id == R.id.nav_slideshow) {
            openYourCreations();
        } else if (id == R.id.nav_manage) {
            openYourCutOuts();
        } else if (id == R.id.nav_share_app) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            openAppOnMarket();
        } else if (id == R.id.nav_premium) {
            openProPurchase();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same market-then-web fallback as openAppOnMarket, for any package id and started from the
     * given context.
     */
    public void openMarketForPackage(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * Camera variant that needs only CAMERA; the photo goes to the app's external files directory
     * through a FileProvider URI.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to resolve the intent, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so the capture is not launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared for the app; photoUri
                // is stored before launching because the result intent does not carry it back.
                photoUri = FileProvider.getUriForFile(this, "com.cut.paste.background.changer.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraLauncher.launch(takePictureIntent);
            }
        }
    }

    /**
     * Same capture steps as openCamera, but gated on CAMERA and WRITE_EXTERNAL_STORAGE.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            if (photoFile != null) {
                photoUri = FileProvider.getUriForFile(this, "com.cut.paste.background.changer.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraLauncher.launch(takePictureIntent);
            }
        }
    }

    /**
     * Makes a unique empty .jpg in the app's external Pictures directory. createTempFile puts
     * random digits between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and the suffix, so two calls in
     * the same second still get different names. If getExternalFilesDir returns null,
     * createTempFile uses the default temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,
                /* prefix */
                ".jpg",
                /* suffix */
                storageDir /* directory */
        );
    }

    /**
     * Central click dispatcher for the tiles and the premium button; ids that match nothing are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgCutPhoto) {
            // Cut-out flow: pick an image, then crop, then paste.
            cutOutLauncher.launch(pickRequest);
        } else if (v.getId() == R.id.imgPastePhoto) {
            pickPastePhoto();
        } else if (v.getId() == R.id.imgEditor) {
            openEditorFromMenu();
        } else if (v.getId() == R.id.imgCollage) {
            openCollageFromMenu();
        } else if (v.getId() == R.id.imgFrame) {
            openFrames();
        } else if (v.getId() == R.id.imgFree) {
            openFreeStyleFromMenu();
        } else if (v.getId() == R.id.imgYourCutOut) {
            openYourCutOuts();
        } else if (v.getId() == R.id.imgYourCreations) {
            openYourCreations();
        } else if (v.getId() == R.id.btn_premium) {
            openProPurchase();
        }
    }

    /**
     * Same four-way permission branch as openYourCreations, ending in openPastePhotoActivity.
     */
    private void pickPastePhoto() {
        if (StoragePermissionPolicy.INSTANCE.needsNoPermission()) {
            openPastePhotoActivity();
        } else if (StoragePermissionPolicy.INSTANCE.usesMediaImagesPermission()) {
            MainActivityPermissions.openPastePhotoMediaPermissionWithPermissionCheck(this);
        } else if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.openPastePhotoStoragePermissionWithPermissionCheck(this);
        } else {
            MainActivityPermissions.openPastePhotoActivityWithPermissionCheck(this);
        }
    }

    /**
     * Every frame variant also requires CAMERA, and all of them start FrameEditActivity with no
     * extras.
     */
    private void openFrames() {
        if (StoragePermissionPolicy.INSTANCE.needsNoPermission()) {
            openFramesForPermission();
        } else if (StoragePermissionPolicy.INSTANCE.usesMediaImagesPermission()) {
            MainActivityPermissions.openFramesMediaPermissionWithPermissionCheck(this);
        } else if (StoragePermissionPolicy.INSTANCE.needsNoWritePermission()) {
            MainActivityPermissions.openFramesStoragePermissionWithPermissionCheck(this);
        } else {
            MainActivityPermissions.openFramesForPermissionWithPermissionCheck(this);
        }
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void openFramesForPermission() {
        startActivity(new Intent(MainActivity.this, FrameEditActivity.class));
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission({Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA})
    void openFramesMediaPermission() {
        startActivity(new Intent(MainActivity.this, FrameEditActivity.class));
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void openFramesStoragePermission() {
        startActivity(new Intent(MainActivity.this, FrameEditActivity.class));
    }

    /**
     * Passes the source image as intent data. FLAG_GRANT_READ_URI_PERMISSION grants the receiver
     * read access to that URI, which matters for picker content URIs.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openCrop(Uri sourceUri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.setData(sourceUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropLauncher.launch(intent);
    }

    /**
     * Started with startActivity, so no result comes back to this screen.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openPhotoEditor(Uri sourceUri) {
        Intent intent = new Intent(this, PhotoEditorActivity.class);
        intent.setData(sourceUri);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openFreeStyleWithImages(ArrayList<Uri> imagePaths) {
        Intent intent = new Intent(this, FreeStyleActivity.class);
        intent.putExtra("list_image", imagePaths);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openCollageWithImages(ArrayList<Uri> imagePaths) {
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("list_image", imagePaths);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void pickImageStoragePermission() {
        pickImageFromGallery();
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    void pickImageMediaPermission() {
        pickImageFromGallery();
    }

    /**
     * The chooser wraps the pick intent so the user picks a gallery app; the chosen URI returns to
     * onPickImageResult and then goes to startCrop.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void pickImageFromGallery() {
        // Create an Intent with action as ACTION_PICK
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setType("image/*");
        pickPictureLauncher.launch(Intent.createChooser(intent, getString(R.string.select_picture_title)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Denial handlers exist only for CAMERA; denying any storage or media permission ends the flow
     * without a message.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when CAMERA was denied with "don't ask again", so later checks cannot show the system
     * prompt.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionNeverAsk() {
        Toast.makeText(this, R.string.permission_camera_neverask, Toast.LENGTH_SHORT).show();
    }

}
