/*
 * Runs a single-photo editor screen. It loads the photo passed as the intent's data and shows it
 * through a GL filter preview and a zoomable view. Over the photo it layers stickers, text,
 * freehand drawing, an overlay image and a blurred or solid background, then saves the whole photo
 * container as an image. Each tool follows one cycle: showTool sets currentTool and slides a
 * detail panel in, the fragments call back through the listener interfaces to change pending
 * state, and applyChanges or cancelChanges commits or rolls that state back before closeTool
 * clears currentTool. Filter, overlay and transform keep applied and pending copies side by side,
 * and the change checks compare them to decide whether back asks to keep changes. Decoding,
 * blurring and background loading run on plain threads or Glide workers and post their results to
 * the views through runOnUiThread.
 */
package com.solvenor.catcamera;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.tormezo.MyBannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnono.drawingview.DrawingView;
import com.dalnono.drawingview.brushes.BrushSettings;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BitmapProcessor;
import com.solvenor.catcamera.commom.Constants;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.RatioFragment;
import com.solvenor.catcamera.photoeditor.BrushFragment;
import com.solvenor.catcamera.photoeditor.FilterFragment;
import com.solvenor.catcamera.photoeditor.OverlayFragment;
import com.solvenor.catcamera.photoeditor.StickerFragment;
import com.solvenor.catcamera.photoeditor.TextEditFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.photoeditor.TransformFragment;
import com.solvenor.catcamera.utils.DrawableLoader;
import com.solvenor.catcamera.utils.EditorPreferences;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.SaveCallback;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.solvenor.catcamera.utils.UriPathResolver;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FontPickerDialog;
import com.solvenor.catcamera.widget.LoadingDialog;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

import com.solvenor.catcamera.utils.DownloadProgress.DownloadCallback;
import transform.TransformType;

public class PhotoEditorActivity extends BaseActivity implements PhotoEditorToolsView.OnPhotoEditorToolsClickListener
        , BrushFragment.BrushListener
        , TextEditFragment.TextEditListener
        , OverlayFragment.OverlayListener
        , FilterFragment.FilterListener
        , TransformFragment.TransformListener
        , StickerFragment.StickerListener
        , BackgroundFragment.BackgroundListener
        , RatioFragment.RatioListener
{
    /**
     * The image to edit, taken from the intent's data; when it is null, initData shows a message
     * and finishes the activity.
     */
    private Uri inputUri;
    /**
     * The committed base image. Filters are rendered from it, applyTransform replaces it with a
     * copy of editedBitmap, and blur previews are made from it. It is filled on a worker thread in
     * loadSourceImage, so it stays null until the photo has loaded.
     */
    private Bitmap originalBitmap;
    /**
     * Working copy during a transform session: flips, rotations and crops write here, and only
     * applyTransform copies it into originalBitmap.
     */
    private Bitmap editedBitmap;
    /**
     * Spinner drawable used as the Glide placeholder while an overlay loads; loadOverlay builds it
     * once on first use.
     */
    private CircularProgressDrawable loadingIndicator;
    private BrushFragment brushFragment;
    private TextEditFragment textFragment;
    private OverlayFragment overlayFragment;
    private FilterFragment filterFragment;
    private TransformFragment transformFragment;
    private StickerFragment stickerFragment;
    private RatioFragment ratioFragment;
    private BackgroundFragment backgroundFragment;

    private ConstraintLayout topLayout;
    private ConstraintLayout bottomLayout;

    private LinearLayout toolsContainer;
    private PhotoEditorToolsView toolsView;
    private PhotoView photoView;
    private FrameLayout photoContainer;
    private FrameLayout previewContainer;
    private ProgressBar progressBar;
    private BottomDetailBar bottomDetailBar;
    private ImageGLSurfaceView glSurfaceView;
    private StickerView stickerView;
    private DrawingView drawingView;
    private Toolbar toolbar;
    private ConstraintLayout toolPanel;
    private ImageView overlayImage;
    /**
     * Applied filter config and intensity. The pending pair holds what the filter tool is
     * previewing, and refreshEditor copies the applied pair back into it.
     */
    private String filterConfig;
    private float filterIntensity;
    /**
     * Small copy of the photo from which the filter list's preview tiles are rendered, so the
     * tiles never filter the full image.
     */
    private Bitmap thumbBitmap;
    private float pendingIntensity;
    private String pendingFilterConfig;
    /**
     * Set once createBitmaps has rendered filterPreviews; every later call returns that cached
     * list.
     */
    private boolean filtersLoaded;
    /**
     * Applied overlay alpha and overlay. hasOverlay, pendingOverlay and pendingOverlayAlpha hold
     * the choice made inside the overlay tool, and applyOverlay copies them across.
     */
    private float overlayAlpha;
    private Overlay overlay;
    private Overlay pendingOverlay;
    private float pendingOverlayAlpha;
    private ImageView backgroundImage;
    /**
     * Unblurred source of the background layer. Every blur radius change blurs it again, so it
     * must keep the unblurred pixels.
     */
    private Bitmap backgroundBitmap;
    private MyBannerView bannerView;
    /**
     * Whether the overlay tool currently has an overlay chosen, while overlayApplied says whether
     * one is committed; isOverlayChanged compares these two first.
     */
    private boolean hasOverlay;
    private boolean overlayApplied;
    /**
     * Set when a crop replaces editedBitmap inside a transform session, so isTransformChanged
     * reports the crop even though the matrix is reset to identity.
     */
    private boolean bitmapChanged;
    /**
     * matrix is handed to each flip and rotate. savedMatrix is the identity created when the tool
     * opened, and the two are compared to detect an unsaved transform.
     */
    private Matrix matrix;
    private Matrix savedMatrix;
    /**
     * Source for flip and rotate within one transform session. It is reset to the new edited image
     * on apply, on cancel and after a crop.
     */
    private Bitmap backupBitmap;
    private boolean fontsLoaded;
    /**
     * Whether the open tool has unsaved work; the back callback uses it to choose between the save
     * dialog and closing directly.
     */
    private boolean hasChanges;
    /**
     * The open tool, or null when only the main tool panel shows. Back, apply, cancel and the
     * sticker edit icon all branch on it.
     */
    private ToolType currentTool;
    private String tempPath;
    /**
     * Preview area size, captured on the first layout pass; ratio and fit sizing divide by these
     * values, and they are zero until that pass.
     */
    private int containerWidth;
    private int containerHeight;

    private static final String EVENT_NAME = "photo_editor_event";
    /**
     * Every download replaces this with a fresh dialog in its onStart, so progress and result
     * calls go to the dialog of the most recently started download.
     */
    private LoadingDialog loadingDialog;
    /**
     * Parallel lists: the typeface at index i belongs to the font name at index i. loadFonts fills
     * both once.
     */
    private final ArrayList<Typeface> typefaces = new ArrayList<>();
    private final ArrayList<String> fontNames = new ArrayList<>();

    /**
     * Reused for every slide of the tool detail panel; it is cloned again from bottomLayout each
     * time, so no old constraints carry over.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Registered with the CGE native library in initData. It resolves the image names the library
     * asks for to files under the app's private files directory, and returns null when a file is
     * missing or cannot be opened.
     */
    CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);
            File file = new File(getFilesDir(), name);

            if (file.exists()) {
                FileInputStream is;
                try {
                    is = new FileInputStream(file);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                    return null;
                }
                // The stream is closed in finally whether decoding succeeds or throws; a failure
                // to close is only logged.
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");

            // You can cache the loaded bitmap for reuse
            try {
                // The bitmap is released as soon as the library hands it back, so nothing is
                // cached; a failure to recycle is only logged.
                bmp.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Preview tiles for the filter list, in the same order as the FilterItem list passed to
     * createBitmaps.
     */
    List<Bitmap> filterPreviews = new ArrayList<>();
    private boolean isFirstLayout = true;
    /**
     * Last chosen aspect ratio for the photo container, 1:1 until the ratio tool changes it; it is
     * applied again when fit mode is turned off.
     */
    private int ratioWidth = 1;
    private int ratioHeight = 1;
    /**
     * Fit mode sizes the container to the photo's own aspect and keeps the main tool panel hidden.
     * Several paths check it before showing the panel again.
     */
    private boolean isPreviewMode = false;
    /**
     * PhotoView zoom level tracked by the scale listener, so a re-rendered bitmap can be shown
     * again at the zoom the user had.
     */
    private float previewScale = 1.0f;

    /**
     * Bottom bar actions for the open tool: the right button commits and the left one rolls back.
     */
    BottomDetailBar.BottomDetailBarListener bottomDetailBarListener = new BottomDetailBar.BottomDetailBarListener() {
        @Override
        public void onRightClicked() {
            applyChanges();
        }

        @Override
        public void onLeftClicked() {
            cancelChanges();
            // cancelChanges has already closed the tool. The panel stays hidden in fit mode, and
            // any sticker selection is dropped.
            if (!isPreviewMode) toolPanel.setVisibility(View.VISIBLE);
            stickerView.clearCurrentSticker();
        }
    };

    /**
     * Appended to every blur effect string built here, so the slider value also governs
     * backgrounds loaded later.
     */
    private float blurRadius = 1.0f;
    /**
     * Stops saveImage from starting a second save while one is running; it is reset one second
     * after the save result arrives.
     */
    private boolean isSaving = false;
    /**
     * Screen size in pixels, read in initViews; gallery backgrounds are scaled to exactly this
     * size.
     */
    private int screenWidth = 1;
    private int screenHeight = 1;

    /**
     * The launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCropResult);
    private ActivityResultLauncher<Intent> multiImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onImagesPicked);
    /**
     * PickVisualMedia delivers null when nothing is picked, and onMediaPicked ignores that.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> documentLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), this::onMediaPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        // Views must be looked up before anything below touches them: setupToolbar needs the
        // toolbar, and initEditor wires listeners on several views.
        initViews();
        setupToolbar();
        loadingDialog = new LoadingDialog(this);
        initData();
        // initEditor runs after initData and assigns pendingFilterConfig, filterConfig and
        // filterIntensity again, so its values are the ones in effect when the surface is created.
        initEditor();
        // The listener stays registered, but onPreviewLayout acts only on the first pass, when the
        // container has real dimensions.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::onPreviewLayout);
        // Drawing starts switched off. The brush tool turns dispatch and drawing on, and closeTool
        // turns them off again.
        drawingView.setDispatch(false);
        drawingView.invalidate();
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> previewScale = scaleFactor);
        setupClickListeners();
        // With no tool open, back asks whether to leave the editor. With a tool open, it either
        // closes the tool or asks whether to keep unsaved changes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (currentTool == null) {
                    stickerView.clearCurrentSticker();
                    // The negative button carries the yes label: it clears temporary files in the
                    // background and finishes. The positive button only dismisses the dialog.
                    new AlertDialog.Builder(PhotoEditorActivity.this)
                            .setTitle(getResources().getString(R.string.exit))
                            .setMessage(getResources().getString(R.string.msg_exit_confirm))
                            .setNegativeButton(getResources().getString(R.string.yes), (dialog, which) -> {
                                ImageFileHelper.clearTempFilesAsync(PhotoEditorActivity.this);
                                finish();
                            })
                            .setPositiveButton(getResources().getString(R.string.cancel),
                                    (dialog, which) -> dialog.cancel())
                            .create().show();
                    return;
                }
                // Only transform, filter and overlay recompute hasChanges here. For the other
                // tools it keeps whatever was last set; for example, it is true once the brush has
                // drawn a stroke.
                checkChanges(currentTool);
                if (hasChanges) {
                    showSaveChangesDialog();
                } else {
                    closeTool();
                }
            }
        });
    }

    private void initViews() {
        glSurfaceView = findViewById(R.id.filter_preview);
        backgroundImage = findViewById(R.id.background_image);
        stickerView = findViewById(R.id.sticker_view);
        drawingView = findViewById(R.id.drawing_view);
        overlayImage = findViewById(R.id.frame_image);
        photoContainer = findViewById(R.id.photo_container);
        previewContainer = findViewById(R.id.preview_container);
        progressBar = findViewById(R.id.progress_loader);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        toolsContainer = findViewById(R.id.tools_container);
        toolsView = findViewById(R.id.tools_view);
        photoView = findViewById(R.id.edited_image);
        toolbar = findViewById(R.id.toolbar);
        bottomDetailBar = findViewById(R.id.bottom_detail_bar);
        bannerView = findViewById(R.id.photo_crop_banner_ads);
        toolPanel = findViewById(R.id.tool_panel);
        // If no DisplayMetrics are returned, screenWidth and screenHeight keep their default of 1.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }

    private void initData() {
        // The loader callback is registered before any filter can ask the library for an image.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        if ((inputUri = getIntent().getData()) == null) {
            Toast.makeText(this, getString(R.string.msg_invalid_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Glide fills the PhotoView straight from the URI, so the photo shows while the full
        // bitmap is decoded later on a worker thread.
        Glide.with(this).load(inputUri).into(photoView);
        photoView.setMaximumScale(4.0f);
        photoView.setMinimumScale(0.5f);
        hasChanges = false;
        overlayApplied = false;
        overlay = null;
        // Overlays start at half opacity.
        overlayAlpha = 0.5f;
        hasOverlay = false;
        filterConfig = "";
        pendingFilterConfig = "";
        pendingIntensity = 1.0f;
        filterIntensity = 1.0f;
        tempPath = ImageFileHelper.createOutputImagePath();
        fontsLoaded = false;
        // Both intensities are assigned twice in this method; the later assignments win, so both
        // hold 0.5 when initData returns.
        pendingIntensity = 0.5f;
        filterIntensity = 0.5f;
        filtersLoaded = false;
    }

    private void initEditor() {
        pendingFilterConfig = "";
        filterConfig = "";
        filterIntensity = 1.0f;
        // Loading the photo starts from the surface-created callback, so the GL view exists when
        // it receives the bitmap.
        glSurfaceView.setSurfaceCreatedCallback(this::onSurfaceCreated);
        setupStickerView();
        drawingView.setDrawingEnabled(false);
        bottomDetailBar.setActionVisible(true);
        bottomDetailBar.setOnBottomDetailBarClickListener(bottomDetailBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);
        // These fragments are created once and reused across sessions. The text and background
        // fragments are made later, because they need a sticker or the blurred photo.
        brushFragment = BrushFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        filterFragment = FilterFragment.newInstance();
        transformFragment = TransformFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        ratioFragment = RatioFragment.newInstance(false);
        ratioFragment.setSelectedIndex(1);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.btn_ratio).setOnClickListener(view -> showRatioTool());
        findViewById(R.id.btn_background).setOnClickListener(view -> showBackgroundTool());
    }

    private void onPreviewLayout() {
        // The flag makes the size capture and the first ratio sizing happen once, on the first
        // layout pass only.
        if (isFirstLayout) {
            isFirstLayout = false;
            containerWidth = previewContainer.getWidth();
            containerHeight = previewContainer.getHeight();
            resizePhotoContainer(ratioWidth, ratioHeight);
        }
    }

    private void onSurfaceCreated() {
        // Applies the pending config, which is empty at startup, at full intensity. It then
        // decodes the photo off the main thread, at most at the processor's maximum image size.
        glSurfaceView.setFilterWithConfig(pendingFilterConfig);
        glSurfaceView.setFilterIntensity(1.0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        Point point = BitmapProcessor.getInstance(this).getMaxImageSize();
        new Thread(() -> loadSourceImage(point)).start();
    }

    private void loadSourceImage(Point point) {
        try {
            // Blocks this worker thread until Glide has decoded the URI, requested at point.x by
            // point.y.
            Bitmap bitmap = Glide.with(this).asBitmap().load(inputUri).submit(point.x, point.y).get();
            originalBitmap = bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                // backgroundBitmap, editedBitmap and backupBitmap are separate mutable copies,
                // because later code recycles or replaces each one on its own.
                backgroundBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                editedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                backupBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                thumbBitmap = BitmapProcessor.getInstance(getApplicationContext()).createThumbnail(originalBitmap);
                // The blurred photo feeds both the background fragment's preview and the
                // background view. If blurring returns null, backgroundFragment stays null and the
                // background tool button does nothing.
                Bitmap blurred = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                        "#unpack @blur lerp " + blurRadius, 1.0f);
                if (blurred != null) {
                    backgroundFragment = BackgroundFragment.newInstanceWithBitmap(blurred);
                    runOnUiThread(() -> onImageLoaded(blurred));
                }
            }
        } catch (OutOfMemoryError | InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void onImageLoaded(Bitmap blurred) {
        // Runs on the main thread: the GL view now renders from the full original, and the
        // background view shows the blurred copy.
        glSurfaceView.setImageBitmap(originalBitmap);
        backgroundImage.setImageBitmap(blurred);
    }

    private void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(DrawableLoader.loadDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(DrawableLoader.loadDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(DrawableLoader.loadDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(DrawableLoader.loadDrawable(this,
                R.drawable.ic_sticker_edit), 2);
        // The edit icon opens the text or sticker tool for the current sticker, but only when no
        // tool is open; with a tool already open, releasing it does nothing here.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView view, MotionEvent event) {
            }

            @Override
            public void onActionUp(StickerView view, MotionEvent event) {
                Sticker currentSticker = view.getCurrentSticker();
                if (currentTool == null) {
                    // A TextSticker gets a new text fragment built from its current settings, so
                    // editing starts from the sticker as it is.
                    if (currentSticker instanceof TextSticker) {
                        currentTool = ToolType.TEXT_TYPE;
                        bottomDetailBar.setTitle(R.string.text);
                        bottomDetailBar.setIconsVisibility(false, true);
                        hasChanges = false;
                        textFragment = TextEditFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                        showFragment(textFragment);
                        toolPanel.setVisibility(View.GONE);
                        showToolDetail(true);
                    } else if (currentSticker instanceof DrawableSticker) {
                        currentTool = ToolType.STICKER_TYPE;
                        bottomDetailBar.setTitle(R.string.title_sticker);
                        bottomDetailBar.setIconsVisibility(true, true);
                        hasChanges = false;
                        showFragment(stickerFragment);
                        toolPanel.setVisibility(View.GONE);
                        showToolDetail(true);
                        // Passes the sticker's drawable alpha, from 0 to 255, so the opacity
                        // control starts at the sticker's current value.
                        stickerFragment.setOpacity(currentSticker.getDrawable().getAlpha());
                    }
                }
            }

            @Override
            public void onActionMove(StickerView view, MotionEvent event) {
            }
        });
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting or deselecting a sticker while the text or sticker tool is open goes
                // through the back callback. Since checkChanges leaves hasChanges as is for these
                // tools, and opening them set it to false, this normally just closes the tool.
                if (currentTool == ToolType.TEXT_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else if (currentTool == ToolType.STICKER_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onNothingSelected() {
                if (currentTool == ToolType.TEXT_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else if (currentTool == ToolType.STICKER_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            // A tap on a sticker opens its tool whatever tool is open at the time, and builds a
            // new text fragment for text stickers.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    currentTool = ToolType.TEXT_TYPE;
                    bottomDetailBar.setTitle(R.string.text);
                    bottomDetailBar.setIconsVisibility(false, true);
                    hasChanges = false;
                    textFragment = TextEditFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    toolPanel.setVisibility(View.GONE);
                    showToolDetail(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentTool = ToolType.STICKER_TYPE;
                    bottomDetailBar.setTitle(R.string.title_sticker);
                    bottomDetailBar.setIconsVisibility(false, true);
                    hasChanges = false;
                    showFragment(stickerFragment);
                    toolPanel.setVisibility(View.GONE);
                    showToolDetail(true);
                    stickerFragment.setOpacity(sticker.getDrawable().getAlpha());
                }
            }
        });
    }

    private void logToolEvent(String event, String name) {
        // Every tool event is logged under the shared EVENT_NAME through the base activity.
        logAnalyticsEvent(event, name, EVENT_NAME);
    }

    /**
     * Commits the open tool's pending state, then clears hasChanges and closes the tool. Brush,
     * ratio and background have no case here: their effect is already on screen.
     */
    private void applyChanges() {
        ToolType tool = currentTool;
        if (tool == null) {
            return;
        }
        switch (tool) {
            case TEXT_TYPE:
                applyText();
                break;
            case TRANSFORM_TYPE:
                applyTransform();
                break;
            case FILTER_TYPE:
                applyFilter();
                break;
            case STICKER_TYPE:
                // Stickers are already placed on the view, so committing only clears the current
                // selection.
                stickerView.clearCurrentSticker();
                break;
            case OVERLAY_TYPE:
                applyOverlay();
                break;
            default:
                break;
        }
        hasChanges = false;
        closeTool();
    }

    /**
     * Rolls back the open tool and then closes it; with no tool open it does nothing.
     */
    private void cancelChanges() {
        ToolType tool = currentTool;
        if (tool == null) {
            return;
        }
        switch (tool) {
            // Text shares the filter rollback. refreshEditor restores the applied filter and
            // clears the current selection, but it does not remove text stickers added during the
            // session.
            case TEXT_TYPE:
            case FILTER_TYPE:
                runOnUiThread(this::cancelFilter);
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(this::cancelTransform);
                break;
            case STICKER_TYPE:
            // Sticker and brush cancel re-render the applied state and clear the drawing view
            // entirely.
            case BRUSH_TYPE:
                refreshEditor(false);
                drawingView.clear();
                hasChanges = false;
                break;
            case OVERLAY_TYPE:
                // The selection goes back to the applied overlay, so the next session starts clean.
                hasOverlay = overlayApplied;
                pendingOverlay = overlay;
                pendingOverlayAlpha = overlayAlpha;
                refreshEditor(false);
                break;
            default:
                break;
        }
        closeTool();
    }

    private void closeTool() {
        // Tool-specific teardown runs before currentTool is cleared. The switch reads currentTool,
        // so this must only be called while a tool is open.
        if (!isPreviewMode) {
            toolPanel.setVisibility(View.VISIBLE);
        }
        switch (currentTool) {
            case TEXT_TYPE:
                stickerView.clearCurrentSticker();
                break;
            case STICKER_TYPE:
                stickerFragment.hideIconListPanel();
                break;
            case BRUSH_TYPE:
                // Undoes each switch that showTool's BRUSH_TYPE case turned on, so touches no
                // longer go to the drawing view.
                drawingView.setDispatch(false);
                drawingView.invalidate();
                stickerView.setDispatchToChild(false);
                drawingView.setDrawingEnabled(false);
                break;
            default:
                break;
        }
        showToolDetail(false);
        currentTool = null;
    }

    private void checkChanges(ToolType tool) {
        switch (tool) {
            case TRANSFORM_TYPE:
                hasChanges = isTransformChanged();
                break;
            case FILTER_TYPE:
                hasChanges = isFilterChanged();
                break;
            case OVERLAY_TYPE:
                hasChanges = isOverlayChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Compares pending with applied. A different config is a change. With both configs empty,
     * intensity is ignored. Otherwise a different intensity counts: the same config at pending 0.8
     * and applied 1.0 gives true.
     */
    public boolean isFilterChanged() {
        if (!pendingFilterConfig.equals(filterConfig)) {
            return true;
        }
        if (filterConfig.equals("")) {
            return false;
        }
        return pendingIntensity != filterIntensity;
    }

    /**
     * A crop counts even when the matrix is identity. Otherwise, any difference between matrix and
     * the identity savedMatrix made on opening means unsaved flips or turns.
     */
    public boolean isTransformChanged() {
        if (bitmapChanged) {
            return true;
        }
        return !matrix.equals(savedMatrix);
    }

    /**
     * Turning the overlay on or off is a change. With none chosen on either side there is nothing
     * more to compare. Otherwise a different overlay, compared by reference, or a different alpha
     * counts: applied overlay A at 0.5 and pending A at 0.7 gives true.
     */
    private boolean isOverlayChanged() {
        if (hasOverlay != overlayApplied) {
            return true;
        }
        if (!hasOverlay) {
            return false;
        }
        if (pendingOverlay != overlay) {
            return true;
        }
        return pendingOverlayAlpha != overlayAlpha;
    }

    /**
     * Apply commits and discard rolls back, and each of them also closes the tool; the neutral
     * button leaves the tool open.
     */
    private void showSaveChangesDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.unsaved_changes).setMessage(R.string.msg_apply_changes)
                .setPositiveButton(R.string.apply, (dialog, which) -> applyChanges())
                .setNegativeButton(R.string.discard, (dialog, which) -> cancelChanges())
                .setNeutralButton(R.string.cancel, (dialog, which) -> {
                });
        builder.create().show();
    }

    private void applyText() {
        stickerView.clearCurrentSticker();
    }

    private void applyFilter() {
        // Copying pending into applied makes later refreshEditor calls keep this filter.
        filterConfig = pendingFilterConfig;
        filterIntensity = pendingIntensity;
    }

    private void cancelFilter() {
        refreshEditor(false);
        hasChanges = false;
    }

    /**
     * Makes the transformed image the new base. The old original is recycled and replaced by a
     * copy of editedBitmap, and backupBitmap becomes another copy, so the next flips start from
     * the committed image. Recycle failures are only logged.
     */
    private void applyTransform() {
        Bitmap bitmap = originalBitmap;
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        originalBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        try {
            backupBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        backupBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
    }

    /**
     * Throws the session away by copying originalBitmap back over editedBitmap and backupBitmap,
     * then re-renders the GL view from the original. It does nothing before the photo has loaded.
     */
    private void cancelTransform() {
        if (originalBitmap == null) {
            return;
        }
        Bitmap bitmap = editedBitmap;
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        editedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        try {
            backupBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        backupBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        refreshEditor(true);
        hasChanges = false;
    }

    private void applyOverlay() {
        // With no overlay chosen, committing means the overlay is removed from the screen.
        if (!hasOverlay) {
            overlayApplied = false;
            overlayImage.setVisibility(View.INVISIBLE);
            return;
        }
        overlayApplied = true;
        overlayAlpha = pendingOverlayAlpha;
        overlay = pendingOverlay;
        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.setAlpha(overlayAlpha);
        loadOverlay(overlay);
    }

    /**
     * Previews the chosen overlay at the given alpha and marks an overlay as chosen; nothing is
     * committed until applyOverlay.
     */
    private void showOverlay(Overlay selected, float alpha) {
        if (overlayImage.getVisibility() != View.VISIBLE) {
            overlayImage.setVisibility(View.VISIBLE);
        }
        loadOverlay(selected);
        pendingOverlay = selected;
        pendingOverlayAlpha = alpha;
        overlayImage.setAlpha(alpha);
        hasOverlay = true;
    }

    private void loadOverlay(Overlay selected) {
        // The placeholder spinner is created and started once, then reused by later loads.
        if (loadingIndicator == null) {
            loadingIndicator = new CircularProgressDrawable(this);
            loadingIndicator.setColorSchemeColors(getResources().getColor(R.color.white));
            loadingIndicator.setStrokeWidth(10.0f);
            loadingIndicator.setCenterRadius(30.0f);
            loadingIndicator.start();
        }
        String path = ImageFileHelper.getOverlayPath(this, selected);
        // The Glide call is skipped once the activity is destroyed, because Glide.with rejects a
        // destroyed activity.
        if (!isDestroyed()) {
            Glide.with(this).load(path).apply(new RequestOptions().placeholder(loadingIndicator)).into(overlayImage);
        }
    }

    // Restores the GL preview to the applied filter and overlay state.
    private void refreshEditor(boolean resetImage) {
        // true reloads originalBitmap into the GL view. Callers that have just set a transformed
        // bitmap pass false, so that bitmap stays.
        if (resetImage) {
            glSurfaceView.setImageBitmap(originalBitmap);
        }
        glSurfaceView.setFilterWithConfig(filterConfig);
        glSurfaceView.setFilterIntensity(filterIntensity);
        // The filtered result arrives through a callback and is shown by showEditorBitmap on the
        // main thread.
        glSurfaceView.getResultBitmap(this::onEditorBitmapReady);
        // Copying applied into pending makes isFilterChanged return false afterwards.
        pendingFilterConfig = filterConfig;
        pendingIntensity = filterIntensity;
        if (overlayApplied) {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(overlayAlpha);
            loadOverlay(overlay);
        } else {
            overlayImage.setVisibility(View.INVISIBLE);
        }
        stickerView.clearCurrentSticker();
    }

    private void onEditorBitmapReady(Bitmap bitmap) {
        runOnUiThread(() -> showEditorBitmap(bitmap));
    }

    /**
     * A null result leaves the current image in place. In fit mode the container is fitted again;
     * otherwise the zoom saved by the scale listener is restored.
     */
    private void showEditorBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        if (isPreviewMode) {
            fitPhotoToImage();
        } else {
            photoView.setScale(previewScale);
        }
    }

    /**
     * Renders a filter candidate on the full original. Filters with a named bitmap use the config
     * prefix followed by that name; the others use their own config string. Choosing a filter
     * resets its intensity to 1.0.
     */
    private void previewFilter(FilterItem item) {
        // The spinner is hidden again in showFilterResult once the render arrives.
        progressBar.setVisibility(View.VISIBLE);
        pendingFilterConfig = TextUtils.isEmpty(item.getNameBitmap()) ? item.getConfig()
                : Constants.FILTER_CONFIG_PREFIX + item.getNameBitmap();
        glSurfaceView.setImageBitmap(originalBitmap);
        glSurfaceView.setFilterWithConfig(pendingFilterConfig);
        pendingIntensity = 1.0f;
        glSurfaceView.setFilterIntensity(1.0f);
        glSurfaceView.getResultBitmap(this::onFilterResult);
    }

    private void onFilterResult(Bitmap bitmap) {
        runOnUiThread(() -> showFilterResult(bitmap));
    }

    private void showFilterResult(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void onIntensityResult(Bitmap bitmap) {
        runOnUiThread(() -> showIntensityResult(bitmap));
    }

    private void showIntensityResult(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void onDrawingChanged() {
        // Set by every stroke while the brush tool is open, so back asks whether to keep the
        // drawing.
        if (!hasChanges) {
            hasChanges = true;
        }
    }

    /**
     * Swaps the fragment in the detail panel. commitAllowingStateLoss lets this run even after the
     * activity state has been saved, and such a change can be lost if the activity is restored.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bottom_detail_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The crop starts from the image as transformed so far, written to a temporary file; only
     * while the photo is still loading does it start from the input image.
     */
    private void startCrop() {
        Uri source = inputUri;
        if (editedBitmap != null) {
            File file = ImageFileHelper.createTempFile(this);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless whatever the quality value, so the crop screen gets the exact
                // pixels.
                editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            source = Uri.fromFile(file);
        }
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setData(source);
        // Lets the crop screen read the URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropLauncher.launch(intent);
    }

    private void onCropResult(ActivityResult result) {
        // A cancelled crop, or a result without data, leaves the image unchanged.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            loadCroppedImage(result.getData().getData());
        }
    }

    private void onImagesPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // Only the first picked image becomes the background; an empty or missing list does
            // nothing.
            ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
            if (images != null && !images.isEmpty()) {
                applyBackgroundUri(images.get(0).uri);
            }
        }
    }

    private void onMediaPicked(Uri uri) {
        if (uri != null) {
            applyBackgroundUri(uri);
        }
    }

    /**
     * Loads the cropped result at most at the editor's maximum image size. The listener returns
     * true on success, so Glide does not also deliver the bitmap to the target. It returns false
     * on failure, so Glide goes on with its normal failure handling. Glide calls the listener on
     * its worker thread, so views and the Toast are touched through runOnUiThread.
     */
    private void loadCroppedImage(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Point point = BitmapProcessor.getInstance(this).getMaxImageSize();
        Glide.with(this).asBitmap().load(uri).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                try {
                    editedBitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Copied as mutable ARGB_8888 bitmaps, so the editor owns bitmaps separate from
                // Glide's resource.
                editedBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                try {
                    backupBitmap.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                backupBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                // The crop already holds the flips and turns made so far, so the matrix starts
                // again from it, and this flag is what makes isTransformChanged report the crop.
                matrix = new Matrix();
                bitmapChanged = true;
                runOnUiThread(() -> {
                    glSurfaceView.setImageBitmap(editedBitmap);
                    refreshEditor(false);
                });
                return true;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                runOnUiThread(() -> Toast.makeText(PhotoEditorActivity.this, R.string.msg_load_image_failed,
                        Toast.LENGTH_SHORT).show());
                return false;
            }
        }).submit(point.x, point.y);
    }

    /**
     * Builds the flipped image from backupBitmap rather than editedBitmap and passes matrix along.
     * editedBitmap becomes a copy of the result, and refreshEditor(false) runs the applied filter
     * over the bitmap just given to the GL view.
     */
    private void flipImage(boolean vertical) {
        Bitmap bitmap = BitmapProcessor.getInstance(this).flip(backupBitmap, vertical, matrix);
        try {
            editedBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        editedBitmap = bitmap.copy(bitmap.getConfig(), true);
        glSurfaceView.setImageBitmap(bitmap);
        refreshEditor(false);
    }

    private void rotateImage() {
        // Works like flipImage: it starts from backupBitmap with matrix and leaves the result in
        // both editedBitmap and the GL view.
        Bitmap bitmap = BitmapProcessor.getInstance(this).rotate(backupBitmap, matrix);
        try {
            editedBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        editedBitmap = bitmap.copy(bitmap.getConfig(), true);
        glSurfaceView.setImageBitmap(bitmap);
        refreshEditor(false);
    }

    @NonNull
    private TextSticker createTextSticker() {
        // New text stickers start as the default string, centered, white and in normal style,
        // sized to fit their text.
        TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(R.string.default_text));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextColor(ContextCompat.getColor(this, R.color.white));
        sticker.setTypefaceStyle(Typeface.NORMAL);
        sticker.resizeText();
        return sticker;
    }

    /**
     * Saves the photoContainer view as it is drawn, so every layer inside it is part of the image.
     */
    private void saveImage() {
        // A save already in progress makes further taps do nothing.
        if (isSaving) {
            return;
        }
        isSaving = true;
        tempPath = ImageFileHelper.createOutputImagePath();
        // Clears the current selection before the view is captured.
        stickerView.clearCurrentSticker();
        SaveCallback callback = new SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                Toast.makeText(PhotoEditorActivity.this,
                        getString(R.string.saved_to) + ": " + UriPathResolver.getPath(PhotoEditorActivity.this, uri),
                        Toast.LENGTH_SHORT).show();
                // A failure to open the share screen is only logged; the image is already saved.
                try {
                    Intent intent = new Intent(PhotoEditorActivity.this, ShareActivity.class);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetSavingLater();
            }

            @Override
            public void onSaveFailed() {
                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(PhotoEditorActivity.this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.msg_save_failed);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                builder.create().show();
                resetSavingLater();
            }
        };
        // From API level Q the image goes through MediaStore; older versions write a JPEG to a
        // generated output path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageFileHelper.saveViewToMediaStore(getContentResolver(), photoContainer, 100, callback);
        } else {
            String fileName = ImageFileHelper.createOutputImagePath();
            ImageFileHelper.saveViewAsJpeg(photoContainer, fileName, 100, callback);
        }
    }

    private void resetSavingLater() {
        // Keeps isSaving set for one more second on the main thread, so a quick repeat tap after a
        // result does not start another save.
        new Handler(Looper.getMainLooper()).postDelayed(() -> isSaving = false, 1000L);
    }

    /**
     * ChangeBounds animates the panel between its two constraint positions over 350 ms, with a
     * slight overshoot at tension 0.5.
     */
    private static Transition createTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    // Slides the tools container up or down to show or hide the tool detail panel.
    private void showToolDetail(boolean show) {
        constraintSet.clone(bottomLayout);
        if (show) {
            // Showing pins the container's bottom to the parent's bottom, which places it on
            // screen.
            constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);
            constraintSet.connect(toolsContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);
            // Hiding pins its top to the parent's bottom, which puts it just below the visible
            // area.
            constraintSet.connect(toolsContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        // The delayed transition must begin before applyTo so the constraint change is animated.
        TransitionManager.beginDelayedTransition(bottomLayout, createTransition());
        constraintSet.applyTo(bottomLayout);
    }

    /**
     * Sizes photoContainer to the edited photo's aspect inside the preview area, after resetting
     * the zoom. Whichever side limits the fit takes the full container length: a 4000 by 3000
     * photo in a 1080 by 1500 area compares 1.33 with 0.72, giving width 1080 and height 810.
     */
    private void fitPhotoToImage() {
        if (editedBitmap == null) {
            return;
        }
        photoView.setScale(1.0f);
        float width = editedBitmap.getWidth();
        float height = editedBitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoContainer.getLayoutParams();
        if (width / height >= containerWidth * 1.0f / containerHeight) {
            layoutParams.width = containerWidth;
            layoutParams.height = (int) (containerWidth * height / width);
        } else {
            layoutParams.height = containerHeight;
            layoutParams.width = (int) (containerHeight * width / height);
        }
        photoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Like fitPhotoToImage, but the ratio comes in integer parts, so the results truncate. Ratio
     * 9:16 in a 1080 by 1500 area compares 0.5625 with 0.72, giving height 1500 and width 13500 /
     * 16 = 843.
     */
    private void resizePhotoContainer(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoContainer.getLayoutParams();
        if (width * 1.0f / height >= containerWidth * 1.0f / containerHeight) {
            layoutParams.width = containerWidth;
            layoutParams.height = containerWidth * height / width;
        } else {
            layoutParams.width = width * containerHeight / height;
            layoutParams.height = containerHeight;
        }
        photoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Asset stickers are read through a stream closed by try-with-resources, and downloaded ones
     * from their file path. A read failure is only logged, and then no sticker is added.
     */
    private void addSticker(StickerIcon icon) {
        boolean fromAssets = icon.isFromAssets();
        DrawableSticker sticker = null;
        if (fromAssets) {
            try (InputStream stream = getAssets().open(icon.getFull())) {
                Drawable drawable = Drawable.createFromStream(stream, null);
                sticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable = Drawable.createFromPath(ImageFileHelper.getStickerIconPath(this, icon));
                sticker = new DrawableSticker(drawable);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    private void loadFonts() {
        // A null list from the catalog leaves both font lists empty.
        String[] fontFiles = StickerCatalog.listFontNames();
        if (fontFiles == null) {
            return;
        }
        for (String fontFile : fontFiles) {
            // The display name drops the extension, so Sample.ttf shows as Sample; each name needs
            // a dot, or substring throws.
            fontNames.add(fontFile.substring(0, fontFile.lastIndexOf('.')));
            typefaces.add(Typeface.createFromAsset(getAssets(), "font/" + fontFile));
        }
    }

    private void applySelectedFont(FontPickerDialog fontPicker, TextSticker sticker) {
        Typeface typeface = fontPicker.getSelectedTypeface();
        // With no font chosen, the sticker is left unchanged.
        if (typeface == null) {
            return;
        }
        sticker.setTypeface(typeface);
        stickerView.invalidate();
    }

    /**
     * Updates both the sticker and the open text fragment, so the fragment shows the new color.
     */
    private void applyTextBackgroundColor(TextSticker sticker, int color) {
        sticker.setTextBackgroundColor(color);
        stickerView.invalidate();
        textFragment.setBackgroundColor(color);
    }

    private void applyTextColor(TextSticker sticker, int color) {
        sticker.setTextColor(color);
        stickerView.invalidate();
        textFragment.setTextColor(color);
    }

    private void applyBackground(Background background) {
        // Loading runs on a worker thread, while the blur slider is shown at once.
        new Thread(() -> loadBackground(background)).start();
        backgroundFragment.showSeekBar();
    }

    /**
     * Blocks on Glide to decode the stored background, keeps the unblurred copy for later radius
     * changes, and posts the blurred version to the view.
     */
    private void loadBackground(Background background) {
        try {
            backgroundBitmap = Glide.with(this).asBitmap()
                    .load(ImageFileHelper.getBackgroundPath(this, background)).submit().get();
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(backgroundBitmap,
                    "#unpack @blur lerp " + blurRadius, 1.0f);
            runOnUiThread(() -> backgroundImage.setImageBitmap(bitmap));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void applyBackgroundUri(Uri uri) {
        new Thread(() -> loadBackgroundFromUri(uri)).start();
        backgroundFragment.showSeekBar();
    }

    /**
     * Runs on a worker thread. Gallery images are stretched to exactly the screen size, without
     * keeping their aspect, before blurring.
     */
    private void loadBackgroundFromUri(Uri uri) {
        try {
            backgroundBitmap = Glide.with(this).asBitmap().load(uri).submit().get();
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, false);
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(backgroundBitmap,
                    "#unpack @blur lerp " + blurRadius, 1.0f);
            runOnUiThread(() -> backgroundImage.setImageBitmap(bitmap));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurs originalBitmap at the current radius on the calling thread and shows it as the
     * background.
     */
    private void updateBlurredBackground() {
        Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                "#unpack @blur lerp " + blurRadius, 1.0f);
        backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * Masking with 0xffffff drops the alpha byte, so a half-transparent red 0x80FF0000 becomes
     * #FF0000 and is drawn opaque. The image is cleared so the color shows, and the slider hides
     * because there is nothing to blur.
     */
    private void applyBackgroundColor(int color) {
        String hex = String.format("#%06X", 0xffffff & color);
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(hex));
        backgroundFragment.hideSeekBar();
    }

    // The background tool exists only once the photo is loaded and blurred; until then the
    // button does nothing.
    private void showBackgroundTool() {
        if (backgroundFragment == null) {
            return;
        }
        showTool(ToolType.BACKGROUND_TYPE);
        logToolEvent("tool_background", "Tool Background");
    }

    private void showRatioTool() {
        // The ratio tool is always available, even before the photo has loaded.
        showTool(ToolType.RATIO_TYPE);
        logToolEvent("tool_ratio", "Tool Ratio");
    }

    /**
     * Opens a tool. The main tool panel is hidden first; then each case sets currentTool, titles
     * the bottom bar, picks which bar icons show, resets hasChanges, puts the tool's fragment in
     * the panel and slides it in.
     */
    public void showTool(ToolType tool) {
        toolPanel.setVisibility(View.GONE);
        switch (tool) {
            case TEXT_TYPE: {
                currentTool = ToolType.TEXT_TYPE;
                bottomDetailBar.setTitle(R.string.text);
                bottomDetailBar.setIconsVisibility(false, true);
                hasChanges = false;
                // The text tool always starts by adding a new default sticker and building the
                // fragment from it.
                TextSticker sticker = createTextSticker();
                stickerView.addSticker(sticker);
                showFragment(textFragment = TextEditFragment.newInstance(new TextInfo(sticker)));
                showToolDetail(true);
                break;
            }
            case TRANSFORM_TYPE:
                currentTool = ToolType.TRANSFORM_TYPE;
                bottomDetailBar.setTitle(R.string.title_transform);
                bottomDetailBar.setIconsVisibility(true, true);
                hasChanges = false;
                showFragment(transformFragment);
                showToolDetail(true);
                break;
            case FILTER_TYPE:
                currentTool = ToolType.FILTER_TYPE;
                bottomDetailBar.setTitle(R.string.title_filter);
                bottomDetailBar.setIconsVisibility(true, true);
                hasChanges = false;
                showFragment(filterFragment);
                showToolDetail(true);
                break;
            case STICKER_TYPE:
                currentTool = ToolType.STICKER_TYPE;
                bottomDetailBar.setTitle(R.string.title_sticker);
                bottomDetailBar.setIconsVisibility(false, true);
                hasChanges = false;
                showFragment(stickerFragment);
                showToolDetail(true);
                break;
            case OVERLAY_TYPE:
                currentTool = ToolType.OVERLAY_TYPE;
                bottomDetailBar.setTitle(R.string.overlay);
                bottomDetailBar.setIconsVisibility(true, true);
                hasChanges = false;
                showFragment(overlayFragment);
                showToolDetail(true);
                break;
            case BRUSH_TYPE: {
                currentTool = ToolType.BRUSH_TYPE;
                // Brush mode sends touches to the drawing view, and any stroke counts as an
                // unsaved change through onDrawingChanged.
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomDetailBar.setTitle(R.string.title_brush);
                bottomDetailBar.setIconsVisibility(true, true);
                stickerView.setDispatchToChild(true);
                drawingView.setDrawingEnabled(true);
                hasChanges = false;
                showFragment(brushFragment);
                showToolDetail(true);
                drawingView.setOnDrawListener(this::onDrawingChanged);
                break;
            }
            case RATIO_TYPE:
                currentTool = ToolType.RATIO_TYPE;
                bottomDetailBar.setTitle(R.string.ratio);
                bottomDetailBar.setIconsVisibility(false, true);
                hasChanges = false;
                showFragment(ratioFragment);
                showToolDetail(true);
                break;
            case BACKGROUND_TYPE:
                currentTool = ToolType.BACKGROUND_TYPE;
                bottomDetailBar.setTitle(R.string.background);
                bottomDetailBar.setIconsVisibility(false, true);
                hasChanges = false;
                // showBackgroundTool has already checked that backgroundFragment exists.
                showFragment(backgroundFragment);
                showToolDetail(true);
                break;
            default:
                break;
        }
    }

    // Tools
    @Override
    public void onTextSelected() {
        showTool(ToolType.TEXT_TYPE);
        logToolEvent("tool_text", "Tool Text");
    }

    @Override
    public void onStickerSelected() {
        showTool(ToolType.STICKER_TYPE);
        logToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public void onOverlaySelected() {
        showTool(ToolType.OVERLAY_TYPE);
        logToolEvent("tool_overlay", "Tool Overlay");
    }

    @Override
    public void onFilterSelected() {
        showTool(ToolType.FILTER_TYPE);
        logToolEvent("tool_filter", "Tool Filter");
    }

    @Override
    public void onBrushSelected() {
        showTool(ToolType.BRUSH_TYPE);
        logToolEvent("tool_brush", "Tool Brush");
    }

    @Override
    public void onTransformSelected() {
        // Each transform session starts from fresh identity matrices and no crop, so
        // isTransformChanged only sees changes made in this session.
        matrix = new Matrix();
        savedMatrix = new Matrix();
        bitmapChanged = false;
        showTool(ToolType.TRANSFORM_TYPE);
        logToolEvent("tool_transform", "Tool Transform");
    }

    // Background
    @Override
    public void onBackgroundColorPickerRequested() {
        // The color is picked starting from white and goes straight to applyBackgroundColor.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.choose_color).initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyBackgroundColor(selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).build().show();
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        backgroundImage.setImageBitmap(null);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        backgroundImage.setBackgroundColor(Color.parseColor(color));
        backgroundFragment.hideSeekBar();
    }

    /**
     * Blurs twice at the new radius: the photo for the fragment's preview, and backgroundBitmap
     * for the background view. Both run on the calling thread; running out of memory is only
     * logged and leaves the previous images.
     */
    @Override
    public void onBlurChanged(float radius) {
        try {
            blurRadius = radius;
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + blurRadius, 1.0f);
            backgroundFragment.setPreviewBitmap(bitmap);
            Bitmap background = CGENativeLibrary.filterImage_MultipleEffects(backgroundBitmap,
                    "#unpack @blur lerp " + blurRadius, 1.0f);
            backgroundImage.setImageBitmap(background);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackgroundSelected(Background background) {
        // Stored backgrounds apply at once. Otherwise a download opens a fresh loading dialog,
        // reports progress to it, and on success applies the background and updates the fragment's
        // selection.
        if (ImageFileHelper.isBackgroundDownloaded(this, background)) {
            applyBackground(background);
        } else {
            ImageFileHelper.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    applyBackground(background);
                    backgroundFragment.updateBackgroundSelection(background);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if (showError) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(PhotoEditorActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(background.getThumb());
                    loadingDialog.showProcessing();
                }
            });
        }
    }

    @Override
    public void onGalleryRequested() {
        // The picked image arrives in onMediaPicked.
        documentLauncher.launch(requestConfig);
    }

    @Override
    public void onApplyPreviewRequested() {
        // Makes the photo itself the background source, so later radius changes blur the photo.
        backgroundBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        updateBlurredBackground();
        backgroundFragment.showSeekBar();
    }

    // Overlay
    @Override
    public void onOverlayChanged(Overlay selected, float alpha) {
        // Overlays on disk show at once; others are downloaded first and shown on success, with
        // the fragment's entry updated.
        if (ImageFileHelper.isOverlayDownloaded(this, selected)) {
            showOverlay(selected, alpha);
        } else {
            ImageFileHelper.downloadOverlay(this, selected, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    showOverlay(selected, alpha);
                    overlayFragment.updateOverlay(selected);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if (showError) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(PhotoEditorActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(selected.getThumb());
                    loadingDialog.showProcessing();
                }
            });
        }
    }

    @Override
    public void onOverlayRemoved() {
        if (overlayImage.getVisibility() == View.VISIBLE) {
            overlayImage.setVisibility(View.GONE);
        }
        hasOverlay = false;
    }

    @Override
    public void onOverlayOpacityChanged(int value) {
        // The slider's 0 to 100 becomes an alpha from 0 to 1, so 35 gives 0.35; the applied alpha
        // changes only on apply.
        float alpha = pendingOverlayAlpha = value * 1.0f / 100.0f;
        overlayImage.setAlpha(alpha);
    }

    // Filter
    @Override
    public void onFilterSelected(FilterItem item, int position) {
        // The tile is highlighted only while the fragment is attached.
        if (filterFragment.isAdded()) {
            filterFragment.selectFilter(position);
        }
        // Filters without a named bitmap need no file, so they preview at once.
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            previewFilter(item);
            return;
        }
        if (ImageFileHelper.isFilterDownloaded(this, item)) {
            previewFilter(item);
        } else {
            ImageFileHelper.downloadFilter(this, item, new DownloadCallback() {
                @Override
                public void onFailure(boolean showError, String message) {
                    if (showError) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(PhotoEditorActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(item.getThumbnail());
                    loadingDialog.showProcessing();
                }

                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    // On success the tile is refreshed with the downloaded filter before the
                    // preview renders.
                    filterFragment.updateFilterBitmap(position);
                    previewFilter(item);
                }
            });
        }
    }

    @Override
    public List<Bitmap> createBitmaps(List<FilterItem> list) {
        // Renders one tile per item from thumbBitmap on the first call only; later calls return
        // the same list, even if a different list is passed.
        if (!filtersLoaded) {
            for (int i = 0; i < list.size(); i++) {
                String config = TextUtils.isEmpty(list.get(i).getNameBitmap()) ? list.get(i).getConfig()
                        : Constants.FILTER_CONFIG_PREFIX + list.get(i).getNameBitmap();
                Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(thumbBitmap, config, 1.0f);
                filterPreviews.add(bitmap);
            }
            filtersLoaded = true;
        }
        return filterPreviews;
    }

    @Override
    public void onFilterIntensity(int value) {
        // The slider's 0 to 100 becomes 0 to 1, so 75 gives 0.75, and the preview is rendered
        // again from the original with the pending config.
        pendingIntensity = value / 100.0f;
        progressBar.setVisibility(View.VISIBLE);
        glSurfaceView.setImageBitmap(originalBitmap);
        glSurfaceView.setFilterWithConfig(pendingFilterConfig);
        glSurfaceView.setFilterIntensity(pendingIntensity);
        glSurfaceView.getResultBitmap(this::onIntensityResult);
    }

    @Override
    public Bitmap getFilterBitmap(String name) {
        // Renders a named filter onto the thumbnail, in the same way as the tiles from
        // createBitmaps.
        return CGENativeLibrary.filterImage_MultipleEffects(thumbBitmap, Constants.FILTER_CONFIG_PREFIX + name, 1.0f);
    }

    // Transform
    @Override
    public void onTransformSelected(TransformType type) {
        switch (type) {
            // Cropping finishes later through onCropResult; flips and rotation take effect at
            // once.
            case CROP:
                startCrop();
                break;
            case FLIP_HORIZONTAL:
                flipImage(false);
                break;
            case FLIP_VERTICAL:
                flipImage(true);
                break;
            case ROTATE:
                rotateImage();
                break;
            default:
                break;
        }
    }

    // Sticker
    @Override
    public int getStickerAlpha() {
        // Gives 255, fully opaque, when nothing is selected or the selection is not a drawable
        // sticker.
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            return currentSticker.getDrawable().getAlpha();
        }
        return 255;
    }

    @Override
    public void onStickerSelected(StickerIcon icon) {
        // Asset stickers and ones already downloaded are added at once; other icons are downloaded
        // first and added on success.
        if (icon == null) {
            return;
        }
        if (!icon.isFromAssets() && !ImageFileHelper.isStickerIconDownloaded(this, icon)) {
            ImageFileHelper.downloadStickerIcon(this, icon, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.showSuccess();
                    addSticker(icon);
                }

                @Override
                public void onFailure(boolean showError, String message) {
                    if (showError) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showFailure();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog = new LoadingDialog(PhotoEditorActivity.this);
                    loadingDialog.show();
                    loadingDialog.loadImageUrl(icon.getThumb());
                    loadingDialog.showProcessing();
                }
            });
        } else {
            addSticker(icon);
        }
    }

    /**
     * Categories come in a fixed order: asset, custom, then remote. Icons are matched to remote
     * categories by index, and the default icon is used past the end of the array. When no
     * sticker list is stored, the result is an empty list, without the asset ones either.
     */
    @Override
    public List<StickerCategory> getStickerCategories() {
        if (EditorPreferences.hasSticker()) {
            Gson gson = new Gson();
            List<StickerCategory> categories = new ArrayList<>();
            StickerCategory assetCategory = StickerCatalog.createCatFaceCategory(this);
            if (assetCategory != null) {
                categories.add(assetCategory);
            }
            StickerCategory customCategory = StickerCatalog.createDogFaceCategory(this);
            if (customCategory != null) {
                categories.add(customCategory);
            }
            List<StickerCategory> remoteCategories = gson.fromJson(EditorPreferences.getSticker(),
                    new TypeToken<List<StickerCategory>>() {}.getType());
            TypedArray icons = getResources().obtainTypedArray(R.array.sticker_category_icons);
            for (int i = 0; i < remoteCategories.size(); i++) {
                Drawable drawable = DrawableLoader.loadDrawable(this,
                        icons.getResourceId(i, R.drawable.ic_sticker_default));
                remoteCategories.get(i).setDrawable(drawable);
            }
            try {
                // The TypedArray must be released after reading; a failure to recycle is only
                // logged.
                icons.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            categories.addAll(remoteCategories);
            return categories;
        }
        return new ArrayList<>();
    }

    @Override
    public void onStickerAlphaChanged(int alpha) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        if (currentSticker instanceof DrawableSticker) {
            ((DrawableSticker) currentSticker).setAlpha((int) (alpha * 255.0f / 100.0f));
            stickerView.invalidate();
        }
    }

    // Text
    @Override
    public void onFontClick() {
        // Each text action acts only when the selected sticker is a TextSticker.
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        // The sticker is captured now, so the OK button styles this sticker even if the selection
        // changes while the dialog is open.
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // Fonts are read from assets on the first use only.
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontPickerDialog fontPicker = new FontPickerDialog(this);
        fontPicker.setTitle(R.string.font);
        fontPicker.setFonts(fontNames, typefaces).setOnFontSelectedListener(typeface -> {
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).setPositiveButton(R.string.ok, (dialog, which) -> applySelectedFont(fontPicker, currentSticker));
        fontPicker.create().show();
    }

    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // XOR toggles the flag, so pressing twice restores the text; resizeText measures the text
        // again with the new paint.
        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBoldToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onItalicToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // Italic is a typeface style bit rather than a paint flag, and it is toggled the same way.
        currentSticker.setTypefaceStyle(currentSticker.getTypefaceStyle() ^ Typeface.ITALIC);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // A new alignment changes the line layout, so the text is measured again before redrawing.
        currentSticker.setTextAlign(alignment);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextColorClick() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        // The picker starts from the sticker's current text color, and OK updates both the sticker
        // and the fragment.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.choose_color).initialColor(currentSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyTextColor(currentSticker, selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).build().show();
    }

    @Override
    public void onTextBackgroundColorClick() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // The picker starts from the sticker's current background color.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.choose_color).initialColor(currentSticker.getTextBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyTextBackgroundColor(currentSticker, selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).build().show();
    }

    @Override
    public void onTextChanged(String text) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        TextSticker textSticker = (TextSticker) currentSticker;
        // Each edit from the fragment is applied live, and the sticker is sized again to fit the
        // new text.
        textSticker.setText(text);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextClick() {
        // Adds another default text sticker without leaving the text tool, and builds a new
        // fragment for it.
        TextSticker sticker = createTextSticker();
        showFragment(textFragment = TextEditFragment.newInstance(new TextInfo(sticker)));
        stickerView.addSticker(sticker);
    }

    // Brush
    @Override
    public void onBrushColorClick() {
        // The chosen color is written straight into the drawing view's brush settings.
        BrushSettings brushSettings = drawingView.getBrushSettings();
        ColorPickerDialogBuilder.with(this).setTitle(R.string.choose_color).initialColor(brushSettings.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> brushSettings.setColor(selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).build().show();
    }

    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    public void onOptionsClosed() {
    }

    @Override
    public void onBrushSizeChanged(int size) {
        // The slider's 0 to 100 maps to a brush size from 0 to 2, so 50 gives 1.0.
        drawingView.getBrushSettings().setCurrentSize(size / 100.0f * 2.0f);
    }

    @Override
    public void onBrushTypeChanged(int brush) {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setCurrentIndex(brush);
        // Reads the size after switching brushes and converts it back to the slider scale, so a
        // size of 1.0 moves the slider to 50.
        int size = (int) (brushSettings.getCurrentSize() / 2.0f * 100.0f);
        brushFragment.setBrushSize(size);
    }

    // Ratio
    @Override
    public void onRatioSelected(int ratioWidth, int ratioHeight) {
        // The ratio is stored so fit mode can return to it when it is turned off.
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        resizePhotoContainer(ratioWidth, ratioHeight);
    }

    // Default: back to the photo's own ratio.
    @Override
    public void onReset() {
        // Uses the edited photo's pixel size as the ratio, so a 4000 by 3000 photo is sized like
        // 4:3.
        onRatioSelected(editedBitmap.getWidth(), editedBitmap.getHeight());
    }

    @Override
    public void onFitToggled(boolean isPreviewMode) {
        // Fit mode hides the tool panel, fits the container to the photo and turns off photoView's
        // dispatch; leaving it restores the panel, the stored ratio and dispatch.
        this.isPreviewMode = isPreviewMode;
        if (isPreviewMode) {
            toolPanel.setVisibility(View.GONE);
            fitPhotoToImage();
            photoView.setDispatch(false);
        } else {
            toolPanel.setVisibility(View.VISIBLE);
            resizePhotoContainer(ratioWidth, ratioHeight);
            photoView.setDispatch(true);
        }
    }

    @Override
    public void handleInsets(View view, Insets insets) {
        // The side and bottom insets pad the given view, while the top inset pads only the
        // toolbar.
        view.setPadding(insets.left, 0, insets.right, insets.bottom);
        findViewById(R.id.toolbar).setPadding(0, insets.top, 0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button goes through the back dispatcher, so it gets the same exit and
        // unsaved-change handling as back.
        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (itemId == R.id.action_save) {
            saveImage();
        }
        return true;
    }
}
