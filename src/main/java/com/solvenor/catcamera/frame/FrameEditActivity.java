/*
 * Builds a framed photo from a frame, an optional overlay, a background and one user photo. The
 * frame comes from the launching intent and loads once the canvas container is first laid out. Its
 * aspect ratio then sets the size of every stacked canvas view. The user's photo is decoded on a
 * worker thread and shown as card 0 of the collage. Tool panels swap into a fragment container
 * while constraint transitions slide the toolbar area away and back. Background picks are staged
 * in pending fields until the bottom bar confirms or cancels them. The export layout is written to
 * storage and handed to the share screen, and isSaved drives the unsaved-changes prompt on back.
 */
package com.solvenor.catcamera.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.tormezo.MyBannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.utils.BitmapFilters;
import com.solvenor.catcamera.utils.DownloadProgress;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.SaveCallback;
import com.solvenor.catcamera.utils.UriPathResolver;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.solvenor.catcamera.widget.LoadingDialog;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageCallback;
import com.thuytrinh.android.collageviews.CollageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the listener for the bottom bar, the main tool strip, the detail tools, the frame list
 * and the three tool fragments. Their callbacks all land here and change the shared canvas state
 * below.
 */
public class FrameEditActivity extends BaseActivity implements
        BottomDetailBar.BottomDetailBarListener,
        FrameToolsView.OnFrameToolsClickListener,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        FrameAdapter.OnFrameClickListener,
        TransparencyFragment.TransparencyListener,
        OverlayFragment.OverlayPanelListener,
        BackgroundFragment.BackgroundListener {

    /**
     * Category passed with every analytics event that trackToolEvent sends.
     */
    private static final String EVENT_CATEGORY = "frame_event";

    private ConstraintLayout rootLayout;
    private Toolbar toolbar;
    private MyBannerView bannerView;

    private LinearLayout toolsContainer;
    private FrameLayout fragmentContainer;
    private BottomDetailBar bottomDetailBar;
    private FrameToolsView frameToolsView;
    private FrameLayout canvasContainer;
    /**
     * The layout that is rendered to an image on save and share. showFrameResult sizes it to the
     * frame's aspect ratio, so the output matches the frame.
     */
    private FrameLayout exportView;
    private ImageView overlayImage;
    private ImageView backgroundImage;
    /**
     * Holds at most one card, always addressed as index 0, which carries the user's photo.
     */
    private CollageView collageView;
    private ImageView frameImage;
    private ProgressBar loadingBar;

    private ImageView addImageButton;

    /**
     * One ChangeBounds shared by hideTopBar and showTopBar, so the panel slides the same way in
     * both directions.
     */
    private Transition transition;

    /**
     * The three panels are created once in initTools. The same instances are replaced into the
     * container each time their tool opens.
     */
    private TransparencyFragment photoFrameTool;
    private OverlayFragment overlayTool;
    private BackgroundFragment backgroundTool;
    /**
     * Replaced by a fresh dialog in each download's onStart, so the download callbacks report to
     * the dialog of the download that is running.
     */
    private LoadingDialog loadingDialog;

    /**
     * The pending background fields hold what the background panel currently shows. onRightClicked
     * copies them into the committed fields, and onLeftClicked overwrites them from the committed
     * fields.
     */
    private android.graphics.drawable.Drawable pendingDrawable;
    private String pickedColorHex;
    private boolean pendingIsColor;
    /**
     * Becomes true after the first photo is shown. It gates the photo tools, the save prompt and
     * whether showCanvas adds a card or replaces it.
     */
    private boolean hasImage = false;
    /**
     * Set only after a successful save and cleared by most edits. The back handler asks to save
     * only while hasImage is true and this is false.
     */
    private boolean isSaved = false;

    /**
     * The photo currently on card 0. Flips replace it, and crop and effect results reload it from
     * their output URI.
     */
    private Bitmap sourceBitmap;
    private Bitmap editedBitmap;
    /**
     * The decoded frame image. Its width-to-height ratio sizes the frame, overlay, collage, export
     * and background views.
     */
    private Bitmap frameBitmap;
    /**
     * The photo as first picked. Crop always starts from this URI, even after a crop or an effect.
     */
    private Uri imageUri;
    /**
     * The latest version of the photo, handed to the effect screen. A new pick, a crop result and
     * an effect result each update it.
     */
    private Uri effectUri;
    /**
     * Canvas size in pixels, refreshed on every layout pass of the canvas container.
     * fitViewToBitmap reads it.
     */
    private float canvasHeight;
    /**
     * Ensures the intent's frame is applied on the first layout pass only.
     */
    private boolean isFirstLayout = true;
    private float canvasWidth;

    /**
     * Reused by both bar transitions. Each use first clones the root layout's current constraints,
     * so no edits carry over from an earlier call.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * UNKNOWN means no tool panel is open. The back handler and the tool openers compare against
     * it.
     */
    private ToolType currentToolType = ToolType.UNKNOWN;
    /**
     * Committed background state, which starts as a plain white color. onLeftClicked repaints from
     * these fields when a background edit is cancelled.
     */
    private boolean useBackgroundColor = true;
    private String backgroundColorHex = "#FFFFFF";

    private android.graphics.drawable.Drawable backgroundDrawable;
    /**
     * Read by onPrepareOptionsMenu to show the save action. showCanvas turns it on once a photo is
     * shown.
     */
    private boolean saveEnabled = false;
    /**
     * Blocks a second save from starting while one is running or within one second after it ends.
     */
    private boolean isSaving = false;
    /**
     * Click handler of the add-image button.
     */
    private void onPickerClick(View v) {
        onPickerOrToolsClick();
    }

    /**
     * Runs on the UI thread after loadSourceBitmap has decoded the photo.
     */
    private void showCanvas(){
        collageView.setVisibility(View.VISIBLE);
        // The hasImage check must come before hasImage is set below. The first photo goes through
        // addCard, and later photos go through replaceCard with 0.
        if(hasImage){
            collageView.replaceCard(0, sourceBitmap, 0.5f, 0.5f);
        }else{
            collageView.addCard(sourceBitmap, 0.5f, 0.5f);
        }
        hasImage = true;
        // Enabling save and invalidating the menu makes onPrepareOptionsMenu show the save item
        // from now on.
        saveEnabled = true;
        invalidateOptionsMenu();
    }
    /**
     * Runs on a worker thread and blocks until the decode finishes or fails.
     */
    private void loadSourceBitmap(Uri imageUri){
        try {
            // Both bitmaps point at the same decoded image, fitted within 1000x1000 in ARGB_8888.
            // The blocking get() must stay on the worker thread started in onImagePicked, with the
            // UI step posted back. On failure the canvas and add button that onImagePicked hid
            // come back, and the user is told.
            sourceBitmap = editedBitmap = Glide.with(this).asBitmap().load(imageUri).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).submit(1000, 1000).get();
            runOnUiThread(this::showCanvas);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                collageView.setVisibility(View.VISIBLE);
                if (!hasImage) addImageButton.setVisibility(View.VISIBLE);
                Toast.makeText(this, AppResources.StringIds.load_image_failed, Toast.LENGTH_SHORT).show();
            });
        }
    }


    /**
     * Lets saveAndShare run again.
     */
    private void resetSaving() {
        isSaving = false;
    }

    /**
     * Posts to the main looper so the flag is cleared one second after a save ends. A tap within
     * that second is still ignored.
     */
    private void resetSavingDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(this::resetSaving, 1000L);
    }

    /**
     * Loads a frame that is already on local storage and shows the progress bar in the meantime.
     */
    private void loadFrameBitmap(Frame frame) {
        // The bar stays visible until showFrameResult, or a failed load, hides it on the UI thread.
        loadingBar.setVisibility(View.VISIBLE);
        // The frame decode blocks in get(), so it runs off the UI thread. Its result comes back
        // through runOnUiThread.
        new Thread(() -> loadFrameAsync(frame)).start();
    }
    /**
     * Shows a downloaded overlay file over the photo. The image alpha is left unchanged, so after
     * setupCanvas or a cancel has set it to 0, the overlay stays hidden until
     * onOverlayTransparencyChanged raises it.
     */
    private void applyOverlay(Overlay overlay){
        String filename = ImageFileHelper.getOverlayPath(this, overlay);
        // A load is not started for an activity that is finishing or destroyed.
        if (!isFinishing() && !isDestroyed())
            Glide.with(this).load(filename).into(overlayImage);
        isSaved = false;
    }
    private void trackToolEvent(String action, String label) {
        logAnalyticsEvent(action, label, EVENT_CATEGORY);
    }

    /**
     * Swaps the given panel into the fragment container. The transaction is not added to the back
     * stack, so back presses reach the callback in onCreate rather than popping the panel.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(AppResources.ViewIds.fragment_container, fragment);
        ft.commit();
    }

    /**
     * Result handler for a multi-image picker screen. onImagesSelected uses the first image it
     * returns.
     */
    private final ActivityResultLauncher<Intent> photoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onImagesSelected(result));

    /**
     * Launched by onEffectSelected. A finished effect comes back to onEffectResult.
     */
    private final ActivityResultLauncher<Intent> effectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEffectResult(result));

    /**
     * Opens the system media picker, and the choice arrives in onPickedUri. isSaved is cleared as
     * soon as the picker opens, even if nothing is picked.
     */
    private void launchPicker() {
        filePickerLauncher.launch(requestConfig);
        isSaved = false;
    }

    /**
     * Renders exportView to an image, shows where it went, then opens the share screen with read
     * access to the saved URI.
     */
    private void saveAndShare() {
        // Setting isSaving before the asynchronous save starts turns a double tap on save into a
        // single write.
        if (isSaving) return;
        isSaving = true;

        SaveCallback callback = new SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                Toast.makeText(FrameEditActivity.this, getString(AppResources.StringIds.saved_to) + UriPathResolver.getPath(FrameEditActivity.this, uri), Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(FrameEditActivity.this, ShareActivity.class);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Setting isSaved here lets the next back press leave without the save
                // prompt. Most later edits clear it again, which brings the prompt back.
                isSaved = true;
                resetSavingDelayed();
            }

            @Override
            public void onSaveFailed() {
                resetSavingDelayed();
                Toast.makeText(FrameEditActivity.this, AppResources.StringIds.save_failed, Toast.LENGTH_SHORT).show();
            }
        };

        // On Android 10 and later the image goes through the content resolver into MediaStore.
        // Older versions write a JPEG at a file path. Both use quality 100 and the same callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageFileHelper.saveViewToMediaStore(getContentResolver(), exportView, 100, callback);
        } else {
            String filePath = ImageFileHelper.createOutputImagePath();
            ImageFileHelper.saveViewAsJpeg(exportView, filePath, 100, callback);
        }
    }
    /**
     * Stages a color background from a hex string such as "#336699" and shows it at once. It
     * becomes committed only when onRightClicked runs.
     */
    private void setBackgroundColor(String color){
        pickedColorHex = color;
        pendingIsColor = true;
        // The image is cleared so that the view's background color is what shows through.
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(color));
        isSaved = false;
    }
    /**
     * Shows a frame, downloading it first if it is not yet stored locally. A null frame, for
     * example when the intent carries none, is ignored.
     */
    private void applyFrame(Frame frame) {
        if(frame == null)
            return;
        if(ImageFileHelper.isFrameDownloaded(this, frame)) {
            loadFrameBitmap(frame);
        } else {
            // During a download, onStart opens a new loading dialog with the frame's thumbnail.
            // Progress updates it, and success marks it done, loads the frame and refreshes the
            // frame list so it shows the new download.
            ImageFileHelper.downloadFrame(this, frame, new DownloadProgress.DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    loadFrameBitmap(frame);
                    photoFrameTool.refreshList();
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if(showError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.StringIds.download_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FrameEditActivity.this, AppResources.StringIds.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(FrameEditActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(frame.getThumbnail());
                    loadingDialog.showProcessing();

                }
            });
        }
    }
    /**
     * Stages an image background and shows it at once. It becomes committed only when
     * onRightClicked runs.
     */
    private void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
        pendingDrawable = drawable;
        pendingIsColor = false;
        if (!isFinishing() && !isDestroyed())
            Glide.with(this).load(drawable).into(backgroundImage);
        isSaved = false;
    }

    /**
     * The add-image button either opens the picker or the tools panel, through onPickerClick.
     */
    private void setupAddImageButton(){
        addImageButton.setOnClickListener(this::onPickerClick);
    }
    /**
     * Fits the view inside the canvas at the bitmap's aspect ratio. For example, on a 1000x1500
     * canvas (ratio 0.67), an 800x600 bitmap (ratio 1.33) is width-bound and gives 1000x750. A
     * 600x1200 bitmap (ratio 0.5) is height-bound and gives 750x1500. A null bitmap leaves the
     * view unchanged.
     */
    private void fitViewToBitmap(View view, Bitmap bitmap) {
        if (bitmap == null) return;

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float bitmapRatio = bw / bh;
        float canvasRatio = canvasWidth / canvasHeight;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (bitmapRatio >= canvasRatio) {
            params.width = (int) canvasWidth;
            params.height = (int) (canvasWidth * bh / bw);
        } else {
            params.height = (int) canvasHeight;
            params.width = (int) (canvasHeight * bw / bh);
        }
        // Padding is removed so the content fills exactly the computed size.
        view.setPadding(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Uses the layout's toolbar as the action bar and shows the up arrow. Its press is routed to
     * the back handler in onOptionsItemSelected.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Wraps a private cache file in a content URI from FileProvider, whose authority has to match
     * a provider declared for the app, and offers it to other apps as a JPEG.
     */
    private void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(this, "com.cut.paste.background.changer.provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(AppResources.StringIds.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.cut.paste.background.changer");

        // On Android 11 and later resolveActivity is limited by package visibility. So the chooser
        // is started directly, and a missing handler is caught instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringIds.share_via)));
            } catch (android.content.ActivityNotFoundException e) {
                // No app is available to handle the share
            }
        } else if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringIds.share_via)));
        }
    }

    /**
     * Hides the toolbar and moves the main tool strip below the screen by tying its top to the
     * parent's bottom. It pins the panel container's bottom to the parent's bottom so the panel
     * slides into view. beginDelayedTransition must come before applyTo for the change to animate.
     */
    private void hideTopBar() {
        constraintSet.clone(rootLayout);
        findViewById(AppResources.ViewIds.toolbar).setVisibility(View.GONE);
        constraintSet.clear(frameToolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * bindViews must run right after setContentView, because every later step uses the bound
     * views. setupCanvas registers the layout listener that applies the intent's frame. The
     * loading dialog is created here so download callbacks never find it null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_frame_edit);
        bindViews();
        setupAddImageButton();
        setupToolbar();
        transition = createTransition();
        loadingDialog = new LoadingDialog(this);
        setupCanvas();
        // Only the photo frame, overlay, background and detail tools stay reachable from the tool
        // strip.
        frameToolsView.setStickerVisibility(View.GONE);
        frameToolsView.setDrawVisibility(View.GONE);
        frameToolsView.setTextVisibility(View.GONE);
        frameToolsView.setFeedbackVisibility(View.GONE);
        frameToolsView.setAdsVisibility(View.GONE);
        frameToolsView.setShareVisibility(View.GONE);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        frameToolsView.setOnFrameToolsClickListener(this);
        initTools();

        // Back first closes an open panel. With an unsaved photo it asks whether to save, discard
        // or cancel, and otherwise it clears temporary files and finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!currentToolType.isSameType(ToolType.UNKNOWN)) {
                    showTopBar();
                    currentToolType = ToolType.UNKNOWN;
                } else if(hasImage && !isSaved) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditActivity.this);
                    builder.setTitle(AppResources.StringIds.save_changes_title)
                            .setMessage(AppResources.StringIds.save_changes_message)
                            .setPositiveButton(AppResources.StringIds.save, (di, w) -> {
                                di.dismiss();
                                // Saving keeps the activity open, and a successful save moves on
                                // to the share screen.
                                setResult(RESULT_OK);
                                saveAndShare();
                            })
                            .setNegativeButton(AppResources.StringIds.discard, (di, w) -> {
                                di.dismiss();
                                finish();
                                // Temporary files are cleared off the UI thread after the activity
                                // is told to finish.
                                ImageFileHelper.clearTempFilesAsync(FrameEditActivity.this);
                            })
                            .setNeutralButton(AppResources.StringIds.cancel, (dialog, which) -> dialog.cancel());
                    builder.create().show();
                }else  {
                    ImageFileHelper.clearTempFilesAsync(FrameEditActivity.this);
                    setResult(RESULT_OK);
                    finish();

                }

            }
        });
    }

    /**
     * The bar animation lasts 300 ms. Its interpolator pulls back slightly, then overshoots before
     * settling, with a tension of 1.0.
     */
    private static Transition createTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }

    private void initTools() {
        photoFrameTool = TransparencyFragment.newInstance();
        overlayTool = OverlayFragment.newInstance();
        backgroundTool = BackgroundFragment.newInstance();
    }

    /**
     * The flag makes onImagePicked treat the next picked image as a background instead of the
     * photo.
     */
    @Override
    public void onGalleryRequested() {
        isPickingBackground = true;
        filePickerLauncher.launch(requestConfig);
    }

    /**
     * Opens the effect screen on the latest version of the photo. Without a photo, the user is
     * only told that none is selected.
     */
    @Override
    public void onEffectSelected() {
        if(hasImage) {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.setData(effectUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            effectLauncher.launch(intent);
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the store app's scheme first. If no app handles it, it opens the same listing in a
     * browser.
     */
    public void onRateAppClick() {
        Uri uri = Uri.parse("market://details?id=com.cut.paste.background.changer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.cut.paste.background.changer")));
        }
    }

    /**
     * A crop result without a URI only shows an error. Otherwise the decode runs on a worker
     * thread like the other photo loads.
     */
    private void loadCroppedImage(Uri uri) {
        if(uri == null) {
            Toast.makeText(this, AppResources.StringIds.load_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadCroppedBitmap(uri)).start();
    }

    private void loadEffectImage(Uri uri) {
        if(uri == null) {
            Toast.makeText(this, AppResources.StringIds.load_effect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Same as loadCroppedImage, but the result comes from the effect screen.
        new Thread(() -> loadEffectBitmap(uri)).start();
    }

    /**
     * Reverses hideTopBar. It shows the toolbar, pins the tool strip back to the bottom and moves
     * the panel container below the screen with the same animation.
     */
    private void showTopBar() {
        constraintSet.clone(rootLayout);
        findViewById(AppResources.ViewIds.toolbar).setVisibility(View.VISIBLE);
        constraintSet.clear(frameToolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * The panel reports alpha in the 0 to 255 range of setImageAlpha, where 0 makes the frame
     * invisible.
     */
    @Override
    public void onFrameTransparencyChanged(final int transparency) {
        frameImage.setImageAlpha(transparency);
        isSaved = false;
    }

    /**
     * Every id here must exist in the layout set in onCreate. A missing one leaves its field null.
     */
    private void bindViews() {
        rootLayout = findViewById(AppResources.ViewIds.root_layout);
        collageView = findViewById(AppResources.ViewIds.collage_view);
        toolbar = findViewById(AppResources.ViewIds.toolbar);
        frameImage = findViewById(AppResources.ViewIds.img_frame);
        frameToolsView = findViewById(AppResources.ViewIds.frame_tools_view);
        bannerView = findViewById(AppResources.ViewIds.banner_view);
        toolsContainer = findViewById(AppResources.ViewIds.tools_layout);
        fragmentContainer = findViewById(AppResources.ViewIds.fragment_container);
        bottomDetailBar = findViewById(AppResources.ViewIds.bottom_detail_bar);
        canvasContainer = findViewById(AppResources.ViewIds.canvas_container);
        exportView = findViewById(AppResources.ViewIds.export_layout);
        overlayImage = findViewById(AppResources.ViewIds.img_overlay);
        backgroundImage = findViewById(AppResources.ViewIds.img_background);
        loadingBar = findViewById(AppResources.ViewIds.progress_bar);
        addImageButton = findViewById(AppResources.ViewIds.btn_add_image);
    }

    /**
     * Replaces only sourceBitmap. editedBitmap keeps its earlier value.
     */
    private void loadCroppedBitmap(Uri imageUri) {
        try {
            sourceBitmap = Glide.with(this).asBitmap().load(imageUri).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).submit(1000, 1000).get();
            runOnUiThread(this::refreshCanvas);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.StringIds.load_image_failed, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Swaps the photo on card 0, which exists by now because crop and effect are offered only once
     * hasImage is true.
     */
    private void refreshCanvas(){
        collageView.replaceCard(0, sourceBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }
    /**
     * Same as loadCroppedBitmap, but a failure shows the effect-specific message.
     */
    private void loadEffectBitmap(Uri imageUri){
        try {
            sourceBitmap = Glide.with(this).asBitmap().load(imageUri).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).submit(1000, 1000).get();
            runOnUiThread(this::refreshCanvas);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.StringIds.load_effect_failed, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Called on every global layout of the canvas container, because the listener is never
     * removed. The canvas size therefore tracks later layout changes, while the intent frame loads
     * only once.
     */
    private void onCanvasLaidOut() {
        canvasWidth = canvasContainer.getWidth();
        canvasHeight = canvasContainer.getHeight();

        if (isFirstLayout) {
            isFirstLayout = false;
            applyIntentFrame();
        }
    }

    /**
     * Gives the frame, overlay, collage, export and background views the frame's aspect ratio, so
     * they overlap exactly and the saved image has the frame's shape.
     */
    private void showFrameResult() {
        frameImage.setImageBitmap(frameBitmap);
        fitViewToBitmap(frameImage, frameBitmap);
        fitViewToBitmap(overlayImage, frameBitmap);
        fitViewToBitmap(collageView, frameBitmap);
        fitViewToBitmap(exportView, frameBitmap);
        fitViewToBitmap(backgroundImage, frameBitmap);
        loadingBar.setVisibility(View.GONE);
        // The collage and the add button stay hidden from setupCanvas until the first frame
        // appears.
        if(collageView.getVisibility() == View.GONE)
            collageView.setVisibility(View.VISIBLE);
        if(!hasImage)
            addImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * submit() without a size decodes the frame at its own size. Unlike photo decodes, it is not
     * capped at 1000x1000.
     */
    private void loadFrameAsync(Frame frame) {
        String framePath = ImageFileHelper.getFramePath(this, frame);
        try {
            // frameBitmap is written on the worker thread and read in showFrameResult only after
            // the post to the UI thread.
            frameBitmap = Glide.with(this).asBitmap().load(framePath).submit().get();
            runOnUiThread(this::showFrameResult);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(this, AppResources.StringIds.load_image_failed, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Result of the system media picker, with one URI or null, handled by onPickedUri.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onPickedUri(uri));
    /**
     * Set by onGalleryRequested. Cleared when the picked image is used as the background or when
     * the picker is dismissed.
     */
    private boolean isPickingBackground = false;
    /**
     * The overlay starts fully transparent, and the photo area and add button start hidden until a
     * frame is shown. Card clicks open the detail tools panel.
     */
    private void setupCanvas() {
        overlayImage.setImageAlpha(0);
        collageView.setCallback(new CollageCallback() {
            @Override public void onCardSelected(CardView cardView) { }
            // A click on the card opens the tools panel. Selecting it and tapping empty space do
            // nothing here.
            @Override public void onCardClicked(CardView cardView) { openToolsPanel(); }
            @Override public void onEmptySpaceTapped() { }
        });
        collageView.setVisibility(View.GONE);
        addImageButton.setVisibility(View.GONE);
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::onCanvasLaidOut);
    }

    /**
     * Reads the frame passed by the caller under "frame_key". A missing extra gives null, which
     * applyFrame ignores.
     */
    private void applyIntentFrame() {
        Frame frame = getIntent().getParcelableExtra("frame_key");
        applyFrame(frame);
    }

    /**
     * Only the first returned image is used. A successful result clears isSaved even when the list
     * is empty.
     */
    private void onImagesSelected(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
            java.util.ArrayList<Image> imagePaths = result.getData().getParcelableArrayListExtra("images");
            if (imagePaths != null && !imagePaths.isEmpty()) {
                onImagePicked(imagePaths.get(0).uri);
            }
            isSaved = false;
        }
    }

    /**
     * The effect output becomes effectUri, so a later effect builds on the current result.
     */
    private void onEffectResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
            effectUri = result.getData().getParcelableExtra("effect_file");
            loadEffectImage(effectUri);
            isSaved = false;
        }
    }

    /**
     * Both URIs restart from the new pick, which discards earlier crop or effect history.
     */
    private void onImagePicked(Uri uri) {
        imageUri = uri;
        effectUri = uri;
        if (!isPickingBackground) {
            if (!hasImage) {
                // Before the first photo, the collage is sized to the frame. The add button is
                // hidden for good, since hasImage becomes true once the photo is shown.
                fitViewToBitmap(collageView, frameBitmap);
                addImageButton.setVisibility(View.GONE);
            }
            // The collage is hidden while the decode runs. loadSourceBitmap shows it again, on
            // success or on failure.
            collageView.setVisibility(View.GONE);
            new Thread(() -> loadSourceBitmap(uri)).start();
        } else {
            // The picked image becomes the background instead of the photo
            isPickingBackground = false;
            // The stream is closed by try-with-resources once the drawable is built.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                setBackgroundDrawable(Drawable.createFromStream(in, "background"));
            } catch (IOException e) {
                // The current background stays when the file cannot be opened
            }
        }
    }

    private void onPickedUri(Uri uri) {
        // A null URI means the picker was dismissed without a choice. isSaved is cleared in
        // both cases.
        if (uri != null) onImagePicked(uri);
        else isPickingBackground = false;
        isSaved = false;
    }

    private final ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(result));

    /**
     * The crop output becomes effectUri so effects start from the cropped photo, while imageUri
     * keeps the original for the next crop.
     */
    private void onCropResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
            effectUri = result.getData().getData();
            loadCroppedImage(result.getData().getData());
            isSaved = false;
        }
    }

    /**
     * The colour picker passes the chosen color in the int argument. The mask drops the alpha
     * byte, and %06X prints the rest as six hex digits. For example, 0xFF336699 becomes "#336699".
     */
    private void onColorPicked(android.content.DialogInterface dialog, int which, Integer[] allColors) {
        String hex = String.format("#%06X", (0xFFFFFF & which));
        setBackgroundColor(hex);
    }

    /**
     * Closes the colour picker without changing the background.
     */
    private static void cancelDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onChangePhotoSelected() {
        launchPicker();
    }

    /**
     * Only marks the work as unsaved when a photo exists. Without one it shows the no-image
     * message.
     */
    @Override
    public void onZoomInSelected() {
        if(hasImage) {
            isSaved = false;
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCropSelected() {
        if(hasImage) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.setData(imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropLauncher.launch(intent);
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flipped bitmap replaces both photo fields and is pushed into card 0.
     */
    @Override
    public void onFlipHorSelected() {
        if(hasImage) {
            Bitmap flipped = BitmapFilters.flipHorizontal(sourceBitmap);
            editedBitmap = flipped;
            sourceBitmap = flipped;
            collageView.setCardBitmap(0, sourceBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipVerSelected() {
        if(hasImage) {
            Bitmap flipped = BitmapFilters.flipVertical(sourceBitmap);
            editedBitmap = flipped;
            sourceBitmap = flipped;
            collageView.setCardBitmap(0, sourceBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a colour picker that starts at white. Confirming passes the color to onColorPicked,
     * which stages it like a color chosen in the panel.
     */
    @Override
    public void onBackgroundColorPickerRequested() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.StringIds.choose_color)
                .initialColor(android.graphics.Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which, allColors) -> onColorPicked(dialog, which, allColors))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> cancelDialog(dialog, which))
                .build()
                .show();
    }

    /**
     * Pushes the current photo into card 0 again and marks the work unsaved.
     */
    @Override
    public void onToTopSelected() {
        if(hasImage) {
            collageView.setCardBitmap(0, sourceBitmap);
            isSaved = false;
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDrawSelected() {}

    /**
     * Renders exportView to a fixed file in the app's cache directory, overwritten on each share,
     * then shares it through shareFile. The cache file path is used on every Android version.
     */
    @Override
    public void onShareRequested() {
        trackToolEvent("tool_share", "Tool Share");
        if (!hasImage) {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, AppResources.StringIds.preparing_share, Toast.LENGTH_SHORT).show();
        File shareImage = new File(getCacheDir(), "share_photo.jpg");
        ImageFileHelper.saveViewAsJpeg(exportView, shareImage.getAbsolutePath(), 100,
                new SaveCallback() {
                    @Override
                    public void onSaved(Uri uri) {
                        shareFile(shareImage);
                    }

                    @Override
                    public void onSaveFailed() {
                        Toast.makeText(FrameEditActivity.this, AppResources.StringIds.save_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onAdsRequested() {}

    /**
     * Opening the same tool again does nothing. The frame's current alpha goes to the panel under
     * "transparent" so its control starts at the value on screen.
     */
    @Override
    public void onPhotoFrameSelected() {
        trackToolEvent("tool_frame", "Tool Frame");
        if (!currentToolType.isSameType(ToolType.PHOTO_FRAME_TYPE)) {
            currentToolType = ToolType.PHOTO_FRAME_TYPE;
            bottomDetailBar.setTitle(currentToolType.getDisplayName(this));
            bottomDetailBar.setIconsVisibility(false, true);

            Bundle bundle = new Bundle();
            bundle.putInt("transparent", frameImage.getImageAlpha());
            photoFrameTool.setArguments(bundle);

            showFragment(photoFrameTool);
            hideTopBar();
        }
    }

    /**
     * Opens the overlay panel, with the same open-once rule as the other tools.
     */
    @Override
    public void onFilterSelected() {
        trackToolEvent("tool_overlay", "Tool Overlay");
        if (!currentToolType.isSameType(ToolType.FILTER_TYPE)) {
            currentToolType = ToolType.FILTER_TYPE;
            bottomDetailBar.setTitle(currentToolType.getDisplayName(this));
            bottomDetailBar.setIconsVisibility(true, true);

            showFragment(overlayTool);
            hideTopBar();
        }
    }

    /**
     * Opens the background panel. Its picks stay pending until the bottom bar confirms or cancels
     * them.
     */
    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background", "Tool Background");
        if (!currentToolType.isSameType(ToolType.BACKGROUND_TYPE)) {
            currentToolType = ToolType.BACKGROUND_TYPE;
            bottomDetailBar.setTitle(currentToolType.getDisplayName(this));
            bottomDetailBar.setIconsVisibility(true, true);

            showFragment(backgroundTool);
            hideTopBar();
        }
    }

    @Override
    public void onStickerSelected() {}

    @Override
    public void onTextSelected() {}

    @Override
    public void onFeedbackRequested() {}

    /**
     * Marks the work unsaved even if the frame is null or its download later fails.
     */
    @Override
    public void onFrameSelected(Frame frame) {
        applyFrame(frame);
        isSaved = false;
    }

    @Override
    public void onBlurChanged(float value) {}

    /**
     * Applies an overlay that is already stored. Otherwise it downloads it with a loading dialog,
     * then applies it and tells the overlay panel to update that item.
     */
    @Override
    public void onOverlaySelected(Overlay overlay) {
        if(ImageFileHelper.isOverlayDownloaded(this, overlay)) {
            applyOverlay(overlay);
        } else {
            ImageFileHelper.downloadOverlay(this, overlay, new DownloadProgress.DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    applyOverlay(overlay);
                    overlayTool.refreshOverlay(overlay);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if(showError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.StringIds.download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(FrameEditActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(overlay.getThumb());
                    loadingDialog.showProcessing();
                }
            });
        }
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        setBackgroundColor(color);
    }

    /**
     * A stored background file is decoded with createFromPath and staged. A missing one is
     * downloaded first, with a loading dialog, and then selected in the panel.
     */
    @Override
    public void onBackgroundSelected(Background background) {
        if(ImageFileHelper.isBackgroundDownloaded(this, background)) {
            android.graphics.drawable.Drawable drawable = android.graphics.drawable.Drawable.createFromPath(
                    ImageFileHelper.getBackgroundPath(this, background));
            setBackgroundDrawable(drawable);
        } else {
            ImageFileHelper.downloadBackground(this, background, new DownloadProgress.DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    android.graphics.drawable.Drawable dr = android.graphics.drawable.Drawable.createFromPath(
                            ImageFileHelper.getBackgroundPath(FrameEditActivity.this, background));
                    setBackgroundDrawable(dr);
                    backgroundTool.updateBackgroundSelection(background);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if(showError) {
                        Toast.makeText(FrameEditActivity.this, AppResources.StringIds.download_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(FrameEditActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(background.getThumb());
                    loadingDialog.showProcessing();
                }
            });
        }
    }

    public void onMoreAppsClick() {}

    @Override
    public void onApplyPreviewRequested() {}

    @Override
    public void onZoomOutSelected() {}

    @Override
    public void onLeftClicked() {
        // For the overlay, cancel hides it through alpha 0 and keeps the loaded image. For the
        // background, the last committed color or drawable is repainted and the pending choice is
        // dropped. Both then close the panel through onRightClicked.
        if(currentToolType.isSameType(ToolType.FILTER_TYPE)) {
            overlayImage.setImageAlpha(0);
        } else if(currentToolType.isSameType(ToolType.BACKGROUND_TYPE)) {
            pendingIsColor = useBackgroundColor;
            pickedColorHex = backgroundColorHex;
            pendingDrawable = backgroundDrawable;
            if(useBackgroundColor){
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.parseColor(backgroundColorHex));
            } else {
                Glide.with(this).load(backgroundDrawable).into(backgroundImage);
            }
        }
        onRightClicked();
    }

    @Override
    public void onRightClicked() {
        // Background changes are staged in the pending fields while the panel is open and copied
        // into the committed fields only here. onLeftClicked repaints from the committed fields.
        if(currentToolType.isSameType(ToolType.BACKGROUND_TYPE)) {
            useBackgroundColor = pendingIsColor;
            if (pendingIsColor) {
                backgroundColorHex = pickedColorHex;
            } else {
                backgroundDrawable = pendingDrawable;
            }
        }
        showTopBar();
        currentToolType = ToolType.UNKNOWN;
        collageView.setOnTouchListener(null);
    }

    @Override
    public void onRotateSelected() {
        if(hasImage) {
            isSaved = false;
        } else {
            Toast.makeText(this, AppResources.StringIds.no_image_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOverlayTransparencyChanged(int alpha) {
        overlayImage.setImageAlpha(alpha);
        isSaved = false;
    }

    @Override
    public void onOverlayCleared() {
        overlayImage.setImageAlpha(0);
        isSaved = false;
    }

    /**
     * Without a photo, the picker opens and the tools panel opens behind it. With a photo, only
     * the panel opens.
     */
    private void onPickerOrToolsClick() {
        if(!hasImage) {
            launchPicker();
        }
        openToolsPanel();
    }

    /**
     * A new detail tools panel is created each time it opens, unlike the three panels built in
     * initTools.
     */
    void openToolsPanel() {
        if (!currentToolType.isSameType(ToolType.TOOLS_TYPE)) {
            currentToolType = ToolType.TOOLS_TYPE;
            bottomDetailBar.setTitle(currentToolType.getDisplayName(this));
            bottomDetailBar.setIconsVisibility(false, true);
            showFragment(DetailToolsFragment.newInstance());
            hideTopBar();
        }
    }

    /**
     * Side and bottom system insets pad the given view. The top inset pads the app bar so the
     * toolbar clears the status bar.
     */
    @Override
    public void handleInsets(View v, Insets windowInsets) {
        v.setPadding(windowInsets.left, 0, windowInsets.right, windowInsets.bottom);
        findViewById(AppResources.ViewIds.app_bar_layout).setPadding(0, windowInsets.top, 0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(AppResources.MenuIds.menu_frame_edit, menu);
        return true;
    }

    /**
     * The up arrow goes through the back dispatcher, so it gets the same prompt as the back
     * button. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == AppResources.ViewIds.action_save) {
            saveAndShare();
        }
        return true;
    }

    /**
     * The save action stays hidden until showCanvas enables it and invalidates the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        menu.findItem(AppResources.ViewIds.action_save).setVisible(saveEnabled);
        return super.onPrepareOptionsMenu(menu);
    }
}
