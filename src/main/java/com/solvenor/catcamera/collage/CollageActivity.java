/*
 * Builds and edits a photo collage from the image URIs passed under "list_image". Each image is
 * decoded off the main thread with Glide, placed into a SquarePuzzleView layout, and then
 * decorated with stickers, text, an overlay, borders, corners, backgrounds and GPU filters, and
 * finally shareLayout is rendered to an image file. Each tool button swaps a panel fragment into
 * fragment_container and slides the detail panel up, and toolType records which panel is open
 * until back or a bar button closes it. The bitmaps, filterUris and filterConfigs lists are kept
 * by piece index. With one image, bitmaps holds two entries: index 0 is a blurred background and
 * index 1 is the photo.
 */
package com.solvenor.catcamera.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.filters.OnFilterClickListener;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.collage.custom.CustomPuzzleLayout;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BitmapProcessor;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.ColorPickerFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.OverlayFragment;
import com.solvenor.catcamera.frame.StickerFragment;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.FilterFragment;
import com.solvenor.catcamera.photoeditor.TextEditFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.utils.BitmapFilters;
import com.solvenor.catcamera.utils.DownloadProgress;
import com.solvenor.catcamera.utils.DrawableLoader;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.SaveCallback;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.solvenor.catcamera.utils.UriPathResolver;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.solvenor.catcamera.widget.FontPickerDialog;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.solvenor.catcamera.widget.LoadingDialog;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Receives callbacks from the tool bar, the bottom detail bar, the layout list, the piece tools
 * and each panel fragment. Every handler edits the shared puzzle, sticker and filter state held in
 * the fields below.
 */
public class CollageActivity extends BaseActivity implements
        CollageToolsView.CollageToolsListener,
        BottomDetailBar.BottomDetailBarListener,
        LayoutAdapter.OnLayoutSelectListener,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        OverlayFragment.OverlayPanelListener,
        BorderFragment.OnBorderChangeListener,
        CornerFragment.OnCornerChangeListener,
        BackgroundFragment.BackgroundListener,
        ColorPickerFragment.ColorPickerListener,
        StickerFragment.StickerListener,
        TextEditFragment.TextEditListener,
        OnFilterClickListener, FilterFragment.IntensityListener {

    private static final int PIECE_LIMIT = 10;
    /**
     * Index into the list of layouts for a piece count; createPuzzleLayout takes the layout at
     * this index as the starting one.
     */
    private static final int DEFAULT_POSITION = 0;
    /**
     * Padding given to every piece in setupPuzzle, and also the starting shape padding, which
     * places the padding seek bar at 10 / 30 * 100 = 33.
     */
    private static final float DEFAULT_PIECE_PADDING = 10f;
    /**
     * Starting border ratio for shape layouts, on the 0 to 1 scale that the border seek bar writes
     * into borderValue.
     */
    private static final float DEFAULT_BORDER = .7f;
    /**
     * Top of the shape padding range. Padding seek bar progress 0 to 100 maps linearly onto 0 to
     * 30, so progress 50 gives 15.
     */
    private static final float MAX_PADDING = 30f;
    /**
     * Category sent with every tool event through logToolEvent.
     */
    private static final String ANALYTICS_EVENT  = "collage_event";
    /**
     * In single-image mode, photoBitmap is the photo shown in piece 1, originalBitmap is the
     * unblurred source of the background piece, and filteredBitmap is the blurred result currently
     * shown in piece 0.
     */
    private Bitmap photoBitmap, filteredBitmap, originalBitmap;
    /**
     * Source URI per image, read from the launching intent. It is edited in place when a piece's
     * photo is changed, so a later crop starts from the new photo.
     */
    private List<Uri> imageUris;
    /**
     * True when exactly one image was passed. Many handlers then act on slots 0 and 1 instead of
     * on the piece the user has selected.
     */
    private boolean singleImageMode;
    private PuzzleLayout puzzleLayout;
    /**
     * Decoded bitmaps by piece index. It is null until loadPieceBitmaps first runs; afterwards it
     * is kept, so choosing another layout reuses the images already decoded.
     */
    private List<Bitmap> bitmaps;
    /**
     * Set in onStart and cleared in onStop; fillPieces only touches the view while it is true.
     */
    private boolean visible;
    /**
     * Fill size deferred while the activity was stopped; 0 means no fill is waiting.
     */
    private int pendingFillSize;
    /**
     * Stops onPieceSelected from reopening the piece tools while they are open. It is re-armed by
     * unselecting, by back and by the bar buttons.
     */
    private boolean pieceSelectEnabled = true;
    private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPickResult
    );
    /**
     * Result of CropImageActivity; the cropped image's URI comes back as the result intent's data.
     */
    private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCropResult
    );
    private final ActivityResultLauncher<Intent> pickBitmapLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
            if (images == null || images.isEmpty()) return;
            loadBackgroundImage(images.get(0).uri);
        }
    });
    /**
     * Result of EffectActivity. The rendered file arrives under "effect_file" and the config used
     * under "config_key".
     */
    private final ActivityResultLauncher<Intent> effectLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri effectUri = result.getData().getParcelableExtra("effect_file");
            String config = result.getData().getStringExtra("config_key");
            // The piece keeps the effect's config in filterConfigs, so a later crop or change of
            // its photo is filtered the same way.
            setPieceFilterConfig(config);
            loadEffectImage(effectUri);
        }
    });
    private final ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onImageResult
    );
    /**
     * System photo picker for a background. onBackgroundPicked routes the pick according to the
     * image count.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> backgroundLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            this::onBackgroundPicked
    );
    /**
     * System photo picker that replaces the selected piece's photo, or the only photo in
     * single-image mode.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> changePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            this::onChangedPhotoPicked
    );
    /**
     * Panel fragments are created once in initData and reused, so each panel keeps its state
     * between openings.
     */
    private PuzzleLayoutFragment layoutFragment;
    private FilterFragment filterFragment;
    private SingleImageFragment pieceToolsFragment;
    private BorderFragment borderFragment;
    private CornerFragment cornerFragment;
    private OverlayFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private Toolbar toolbar;
    private ConstraintLayout rootLayout;
    private LinearLayout contentLayout;
    private CollageToolsView collageTools;
    private BottomDetailBar bottomBar;
    private LinearLayout bottomContainer;
    private SquarePuzzleView puzzleView;
    private ProgressBar progressBar;
    private ImageView overlayImage;
    private FrameLayout fragmentContainer;
    private ConstraintLayout shareLayout;
    private StickerView stickerView;
    private StickerFragment stickerFragment;
    private TextEditFragment textFragment;
    /**
     * Shared by hideDetailPanel and showDetailPanel. Each call clones the live constraints first,
     * so nothing carries over between calls.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private ConstraintLayout shapeLayout;
    private ColorPickerFragment shapeColorFragment;
    private SeekBar borderSeekBar;
    private SeekBar paddingSeekBar;
    /**
     * Tool panel currently open; UNKNOWN means none. The back handler uses it to choose between
     * closing a panel and leaving the screen.
     */
    private ToolType toolType = ToolType.UNKNOWN;
    /**
     * Starts true, so leaving without saving asks first. Only a successful save sets it false, and
     * opening any tool sets it true again.
     */
    private boolean hasChanges = true;
    private ImageGLSurfaceView glSurfaceView;
    private LoadingDialog loadingDialog;
    /**
     * filterCallback receives results of a whole-collage filter pass and continues it piece by
     * piece. pieceCallback receives one re-filtered piece after a crop or a photo change.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback filterCallback, pieceCallback;
    /**
     * Blur amount appended to the CGE config that renders the background piece in single-image
     * mode; it starts at full blur, 1.0.
     */
    private float blurIntensity = 1.0f;
    private float borderValue = DEFAULT_BORDER; // 0-1
    private float paddingValue = DEFAULT_PIECE_PADDING; // 0-30
    /**
     * fontNames and typefaces are parallel lists: fontNames.get(i) names typefaces.get(i). Both
     * are filled once by loadFonts.
     */
    private boolean fontsLoaded = false;
    private ArrayList<Typeface> typefaces = new ArrayList<>();
    private ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Filter config per source slot. initFilterConfigs seeds one empty entry per image,
     * applyFilterItem writes the chosen config into every slot, and an effect result sets a single
     * slot.
     */
    private List<String> filterConfigs = new ArrayList<>();
    /**
     * Strength passed to the GL view together with every config, on both the pass path and the
     * single-piece path.
     */
    private float filterIntensity = 1.0f;
    /**
     * Blocks a second save from starting until one second after the current save ends.
     */
    private boolean saveBusy = false;
    /**
     * Slot whose filtered result is awaited. It is written on the worker thread after a successful
     * load and read on the UI thread in applyPieceBitmap.
     */
    private int pendingPosition;
    /**
     * Config of the last chosen filter. While it is null, onIntensityChanged only stores the value
     * and starts nothing.
     */
    private String currentConfig;
    /**
     * Gives CGE the bitmaps that a config refers to by name, read from the app's files directory.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    /**
     * Index of the chosen layout in the layout list; layoutFragment is told it each time the
     * layout panel opens.
     */
    private int layoutPosition = 0;
    /**
     * Image sources used for filters and effects, by slot. With one image the URI is stored twice,
     * so slot 0 (background) and slot 1 (photo) each have a source.
     */
    private final List<Uri> filterUris = new ArrayList<>();
    /**
     * False while a filter pass runs, so a second pass cannot start. It is set true again when a
     * pass finishes or a load fails, when a filter download fails, and by the loading dialog's
     * button.
     */
    private boolean filterReady = true;
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(AppResources.StringIds.default_text));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white));
        sticker.setTypefaceStyle(Typeface.NORMAL);
        sticker.resizeText();
        return sticker;
    }
    /**
     * Sends a tool event with this screen's fixed category, through the base activity's logger.
     */
    private void logToolEvent(String eventName, String itemName) {
        logAnalyticsEvent(eventName, itemName, ANALYTICS_EVENT);
    }
    /**
     * Animation for sliding the detail panel: 350 ms, pulling back slightly before it moves and
     * overshooting before it settles.
     */
    private static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        return transition;
    }
    /**
     * Installs the four sticker handles and the listener that links sticker taps to the text and
     * sticker panels. It configures stickerView, so it must run after bindViews.
     */
    private void initStickers() {
        Drawable deleteDrawable = DrawableLoader.loadDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp);
        // The second constructor argument is the sticker library's corner position; the four
        // handles take positions 0 to 3.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(deleteDrawable, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Drawable zoomDrawable = DrawableLoader.loadDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp);
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomDrawable, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        Drawable flipDrawable = DrawableLoader.loadDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp);
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        Drawable editDrawable = DrawableLoader.loadDrawable(this, AppResources.DrawableIds.stickerEditIcon);
        BitmapStickerIcon editIcon = new BitmapStickerIcon(editDrawable, 2);
        // Edit handle: on release it opens the text editor for a text sticker, or the sticker
        // panel for an image sticker.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    // Opening the text editor turns off puzzle touches and clears the piece
                    // selection, so gestures go to the sticker only.
                    toolType = ToolType.TEXT_TYPE;
                    textFragment = TextEditFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    showDetailPanel();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    // toolType is reset before onStickerClicked is called, because that method
                    // does nothing when the sticker tool is already recorded as open.
                    toolType = ToolType.UNKNOWN;
                    onStickerClicked();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
            }
        });
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {}

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {}

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {}

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {}

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {}

            // Deleting a sticker while the sticker or text panel is open closes that panel through
            // the back handler.
            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (toolType == ToolType.STICKER_TYPE || toolType == ToolType.TEXT_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onNothingSelected() {
                // Tapping empty space closes only the sticker panel; an open text panel stays
                // open.
                if (toolType == ToolType.STICKER_TYPE) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {}

            // Selecting an image sticker only records the sticker tool. Selecting a text sticker
            // opens its editor, as the edit handle does.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof DrawableSticker) {
                    toolType = ToolType.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    toolType = ToolType.TEXT_TYPE;
                    textFragment = TextEditFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textFragment);
                    showDetailPanel();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandling();
                }
            }
        });
    }
    /**
     * Seeds one empty config per image, so filterConfigs.get(position) works before any filter is
     * chosen. A null list leaves filterConfigs empty.
     */
    private void initFilterConfigs(List<Uri> uris) {
        if (uris == null) return;
        for (int i = 0; i < uris.size(); i++) {
            filterConfigs.add("");
        }
    }
    /**
     * The GL view only renders filters off-screen. Alpha 0 hides it, and its results are read back
     * through the two callbacks set here.
     */
    private void initGlView() {
        glSurfaceView.setAlpha(0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        filterCallback = this::onFilterBitmap;
        pieceCallback = this::applyBitmapToPiece;
    }
    /**
     * Reads the images, creates every panel, configures the single-image controls, registers the
     * CGE image loader and starts loading the pieces. addImageUris and initFilterConfigs must run
     * before setupPuzzle, because its worker and the filter results read those lists.
     */
    private void initData() {
        overlayImage.setImageAlpha(0);
        imageUris = getIntent().getParcelableArrayListExtra("list_image");
        addImageUris(imageUris);
        initFilterConfigs(imageUris);
        layoutFragment = PuzzleLayoutFragment.newInstance(imageUris.size());
        filterFragment = FilterFragment.newInstance();
        // The piece tools panel is told whether it acts on the only photo.
        pieceToolsFragment = SingleImageFragment.newInstance(imageUris.size() == 1);
        borderFragment = BorderFragment.newInstance(10);
        cornerFragment = CornerFragment.newInstance(0);
        overlayFragment = OverlayFragment.newInstance();
        singleImageMode = imageUris.size() == 1;
        if(!singleImageMode) {
            backgroundFragment = BackgroundFragment.newInstance();
        }
        shapeColorFragment = ColorPickerFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();

        // Only single-image mode shows the shape controls and their seek bars. Swapping is turned
        // off so the background piece stays at index 0.
        if (singleImageMode) {
            shapeLayout.setVisibility(View.VISIBLE);
            collageTools.setShapeColorVisibility(View.VISIBLE);
            setupSeekBars();
            puzzleView.setCanSwap(false);
        } else {
            shapeLayout.setVisibility(View.GONE);
            collageTools.setShapeColorVisibility(View.GONE);
        }
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                FileInputStream is;
                File file = new File(getFilesDir(), name);
                if (!file.exists()) {
                    return null;
                }
                try {
                    is = new FileInputStream(file);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                    return null;
                }
                return BitmapFactory.decodeStream(is);
            }
            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                try {
                    bmp.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        // The filter panel and CGE's global hook get the same loader, so both look up named images
        // in the files directory.
        filterFragment.setLoadImageCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        // setupPuzzle starts the background load. initStickers and initGlView then finish on the
        // UI thread before any result the worker posts back can run.
        setupPuzzle();
        initStickers();
        initGlView();
    }
    /**
     * A null URI in the result is reported by loadCroppedImage.
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent intent = result.getData();
            Uri selectedUri = intent.getData();
            loadCroppedImage(selectedUri);
        }
    }
    private void onPickResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            ArrayList<Image> images = result.getData().getParcelableArrayListExtra("images");
            if (images != null && !images.isEmpty()) {
                Uri uri = images.get(0).uri;
                loadBlurredBackground(uri);
            }
        }
    }
    /**
     * Must run first in onCreate, since every later setup step reads these fields.
     */
    private void bindViews() {
        toolbar = findViewById(AppResources.ViewIds.toolbar);
        rootLayout = findViewById(AppResources.ViewIds.root_layout);
        contentLayout = findViewById(AppResources.ViewIds.content_layout);
        collageTools = findViewById(AppResources.ViewIds.collage_tools);
        bottomBar = findViewById(AppResources.ViewIds.bottom_detail_bar);
        bottomContainer = findViewById(AppResources.ViewIds.tools_layout);
        puzzleView = findViewById(AppResources.ViewIds.puzzle_view);
        progressBar = findViewById(AppResources.ViewIds.progress_bar);
        overlayImage = findViewById(AppResources.ViewIds.img_overlay);
        fragmentContainer = findViewById(AppResources.ViewIds.fragment_container);
        shareLayout = findViewById(AppResources.ViewIds.export_layout);
        stickerView = findViewById(AppResources.ViewIds.sticker_view);
        shapeLayout = findViewById(AppResources.ViewIds.shape_layout);
        borderSeekBar = findViewById(AppResources.ViewIds.border_seek_bar);
        paddingSeekBar = findViewById(AppResources.ViewIds.padding_seek_bar);
        glSurfaceView = findViewById(AppResources.ViewIds.filter_preview);
    }
    private void onImageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent intent = result.getData();
            ArrayList<Image> selectedImages = intent.getParcelableArrayListExtra("images");
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            Uri selectedUri = selectedImages.get(0).uri;
            loadChangedPhoto(selectedUri);
        }
    }
    /**
     * A cancelled picker gives null. With one image the pick becomes the blurred piece 0; with
     * several it becomes the puzzle view's background drawable.
     */
    private void onBackgroundPicked(Uri uri) {
        if (uri == null) return;
        if (singleImageMode) {
            loadBlurredBackground(uri);
        } else {
            loadBackgroundImage(uri);
        }
    }
    private void onChangedPhotoPicked(Uri uri) {
        if (uri == null) return;
        loadChangedPhoto(uri);
    }
    /**
     * Blurs photoBitmap, not originalBitmap, at blurIntensity to give the background panel its
     * thumbnail.
     */
    private void updateBlurPreview() {
        Bitmap filtered = CGENativeLibrary.filterImage_MultipleEffects(photoBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f);
        backgroundFragment.setPreviewBitmap(filtered);
    }
    /**
     * Re-blurs from originalBitmap instead of from the last blurred result, so slider moves don't
     * add up: 0.3 after 0.8 gives a 0.3 blur of the source. Piece 0 and bitmaps[0] are updated
     * together.
     */
    private void applyBlurIntensity(float intensity) {
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + intensity, 1.0f);
        puzzleView.replace(filteredBitmap, 0);
        puzzleView.invalidate();
        bitmaps.remove(0);
        bitmaps.add(0, filteredBitmap);
    }
    /**
     * Makes bitmap the unblurred source of the background piece and shows it blurred at the
     * current intensity. Every later slider move starts from this bitmap.
     */
    private void applyFilteredBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f);
        puzzleView.replace(filteredBitmap, 0);
        puzzleView.refresh();
        bitmaps.remove(0);
        bitmaps.add(0, filteredBitmap);
    }
    private void setupSeekBars() {
        borderSeekBar.setProgress(70);
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by the bar's maximum, so 35 out of 100 gives a ratio of
                // 0.35.
                borderValue = 1f * progress / seekBar.getMax();
                applyPieceBorder(borderValue);
                hasChanges = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starts the bar at the padding in use: 10 / 30 * 100 is truncated to 33.
        paddingSeekBar.setProgress((int) (paddingValue / MAX_PADDING * 100));
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to pixels, e.g. 50 gives 50 / 100 * 30 = 15.
                paddingValue = 1f * progress / 100f * MAX_PADDING;
                puzzleView.setShapePadding(paddingValue);
                hasChanges = true;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Takes the first layout for the image count, gives shape layouts the current padding and
     * border, styles the view and starts loading pieces. A null layout returns before loadPieces,
     * so the view stays empty.
     */
    private void setupPuzzle() {
        puzzleLayout = createPuzzleLayout(imageUris.size());
        if (puzzleLayout == null) {
            return;
        } else if (puzzleLayout instanceof com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) {
            ((com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) puzzleLayout).setShapePadding(paddingValue);
            ((com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) puzzleLayout).setBorderRatio(borderValue);
        }

        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setPiecePadding(DEFAULT_PIECE_PADDING);
        puzzleView.setPieceRadian(0);
        // Lines between pieces are transparent. Only the selected piece gets a black outline and
        // black handle bars.
        puzzleView.setLineColor(getResources().getColor(android.R.color.transparent));
        puzzleView.setBackgroundColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceUnselected() {
                // Unselecting re-arms selection and slides the panel down; toolType is left
                // unchanged here.
                pieceSelectEnabled = true;
                hideDetailPanel();
            }

            @Override
            public void onPieceSelected(PuzzlePiece piece, int position) {
                if (pieceSelectEnabled) {
                    // In single-image mode piece 0 is the background and has no piece tools, so
                    // selecting it opens nothing and selection stays armed.
                    if (singleImageMode && position == 0) {
                        return;
                    }
                    pieceSelectEnabled = false;
                    toolType = ToolType.TOOLS_TYPE;
                    bottomBar.setTitle(toolType.getDisplayName(CollageActivity.this));
                    bottomBar.setIconsVisibility(false, true);
                    showFragment(pieceToolsFragment);
                    showDetailPanel();
                    hasChanges = true;
                }
            }
        });
        loadPieces();
    }
    /**
     * Undoes showDetailPanel. Clearing contentLayout's top and bottomContainer's bottom removes
     * the edges that showDetailPanel set. The new links pin contentLayout to the parent bottom and
     * push bottomContainer's top below the screen, and the toolbar returns.
     */
    private void hideDetailPanel() {
        constraintSet.clone(rootLayout);
        toolbar.setVisibility(View.VISIBLE);
        constraintSet.clear(contentLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(contentLayout.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomContainer.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bottomContainer.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, createBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }
    /**
     * The opposite of hideDetailPanel. contentLayout's top moves to the parent bottom so it leaves
     * the screen, bottomContainer is pinned to the parent bottom, and the toolbar hides.
     */
    private void showDetailPanel() {
        constraintSet.clone(rootLayout);
        toolbar.setVisibility(View.GONE);
        constraintSet.clear(contentLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(contentLayout.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.clear(bottomContainer.getId(), ConstraintSet.TOP);
        constraintSet.connect(bottomContainer.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(rootLayout, createBoundsTransition());
        constraintSet.applyTo(rootLayout);
    }
    /**
     * color is a hex string such as "#00FF00"; Color.parseColor reads it.
     */
    private void setBackgroundColor(String color) {
        puzzleView.setBackgroundColor(Color.parseColor(color));
    }
    /**
     * In single-image mode a plain colour replaces the background piece with a filled square as
     * wide as the screen, e.g. 1080 x 1080 on a 1080-pixel-wide screen. originalBitmap is left as
     * it was, so a later blur change rebuilds piece 0 from it.
     */
    private void setBackgroundColorBitmap(String color) {
        int width = BitmapProcessor.getInstance(this).getScreenSize().x;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));
        filteredBitmap = bitmap;
        puzzleView.replace(bitmap, 0);
        puzzleView.refresh();
        bitmaps.remove(0);
        bitmaps.add(0, filteredBitmap);
    }
    private void setBackgroundDrawable(Drawable drawable) {
        puzzleView.setBackground(drawable);
    }
    /**
     * A downloaded background is decoded, scaled to a screen-width square and made the blur source
     * in single-image mode. With several images it is drawn, unscaled, as the puzzle view's
     * background.
     */
    private void applyBackground(Background background) {
        if (singleImageMode) {
            Point screen = BitmapProcessor.getInstance(this).getScreenSize();
            Bitmap bitmap = BitmapFactory.decodeFile(ImageFileHelper.getBackgroundPath(this, background));
            int viewportWidth = screen.x;
            // Scaled to width x width without filtering, whatever the file's aspect ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, viewportWidth, viewportWidth, false);
            applyFilteredBitmap(scaled);
            backgroundFragment.showSeekBar();
        } else {
            Drawable drawable = Drawable.createFromPath(ImageFileHelper.getBackgroundPath(this, background));
            setBackgroundDrawable(drawable);
        }
    }
    /**
     * The screen size is read on the UI thread and decoding runs on a new thread, since Glide's
     * blocking get() may not be called on the main thread.
     */
    private void loadBlurredBackground(Uri uri) {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        new Thread(() -> loadBlurredBackgroundBitmap(uri, screen)).start();
    }
    /**
     * Decodes for a screen-width square and hands the result to the UI thread. A failure is only
     * logged, and the background stays as it was.
     */
    private void loadBlurredBackgroundBitmap(Uri uri, Point screen) {
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .submit(screen.x, screen.x)
                    .get();
            runOnUiThread(() -> applyBlurredBackground(bitmap));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
    private void applyBlurredBackground(Bitmap bitmap) {
        applyFilteredBitmap(bitmap);
        backgroundFragment.showSeekBar();
    }
    private void loadChangedPhoto(Uri uri) {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        new Thread(() -> loadChangedPhotoBitmap(uri, screen)).start();
    }
    private void loadChangedPhotoBitmap(Uri uri, Point screen) {
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .submit(screen.x, screen.x)
                    .get();
            // In single-image mode the picked image replaces the photo. imageUris holds it once;
            // addImageUris puts it twice in filterUris, so index 0 and index 1 share the same URI.
            if (singleImageMode) {
                imageUris.clear();
                imageUris.add(uri);
                filterUris.clear();
                addImageUris(imageUris);
                runOnUiThread(() -> showSingleFilterPreview(bitmap));
                return;
            }
            // With several images only the selected piece changes. With no selection (position
            // below 0) the pick is dropped. The new photo is run through that piece's stored
            // config before it is shown.
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0) {
                imageUris.remove(position);
                imageUris.add(position, uri);
                filterUris.remove(position);
                filterUris.add(position, uri);
                if (position < bitmaps.size()) {
                    runOnUiThread(() -> showPieceFilterPreview(bitmap, position));
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only custom shape layouts draw a shape border; for other layouts nothing changes.
     */
    private void setShapeBorderColor(String color) {
        if (puzzleLayout instanceof CustomPuzzleLayout) {
            puzzleView.setShapeBorderColor(Color.parseColor(color));
            puzzleView.invalidate();
        }
    }

    private void setShapeBorderDrawable(Drawable drawable) {
        if (puzzleLayout instanceof CustomPuzzleLayout) {
            puzzleView.setShapeBorderBitmap(drawable);
            puzzleView.invalidate();
        }
    }
    private void loadBackgroundImage(Uri uri) {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        new Thread(() -> loadBackgroundBitmap(uri, screen)).start();
    }
    /**
     * In single-image mode the image becomes the blur source bitmap. Otherwise it is loaded as a
     * Drawable for the view background. Failures are only logged.
     */
    private void loadBackgroundBitmap(Uri uri, Point screen) {
        try {
            if (singleImageMode) {
                Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(uri)
                        .submit(screen.x, screen.x)
                        .get();
                runOnUiThread(() -> applyBackgroundBitmap(bitmap));
            } else {
                Drawable drawable = Glide.with(this)
                        .asDrawable()
                        .load(uri)
                        .submit(screen.x, screen.x)
                        .get();
                runOnUiThread(() -> applyBackgroundDrawable(drawable));
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
    private void applyBackgroundBitmap(Bitmap bitmap) {
        applyFilteredBitmap(bitmap);
    }
    private void applyBackgroundDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }
    /**
     * A null crop result shows a toast; otherwise decoding runs on a new thread.
     */
    private void loadCroppedImage(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, AppResources.StringIds.msg_load_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadCroppedBitmap(uri)).start();
    }
    /**
     * Only custom shape layouts take a border ratio. update recomputes their areas before the view
     * refreshes.
     */
    private void applyPieceBorder(float border) {
        if (puzzleLayout instanceof CustomPuzzleLayout) {
            ((CustomPuzzleLayout) puzzleLayout).setBorderRatio(border);
            ((CustomPuzzleLayout) puzzleLayout).update();
            puzzleView.refresh();
        }
    }
    /**
     * which is the chosen ARGB colour. Masking with 0xFFFFFF drops alpha and %06X pads to six
     * digits, so 0xFF00FF00 gives "#00FF00". The colour goes to the shape border and the view
     * background.
     */
    private void onShapeColorPicked(DialogInterface dialog, int which, Integer[] allColors) {
        String color = String.format("#%06X", (0xFFFFFF & which));
        setShapeBorderColor(color);
        setBackgroundColor(color);
    }
    private static void onShapeColorPickerCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * A null effect file shows a toast; otherwise the rendered image is decoded on a new thread.
     */
    private void loadEffectImage(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, AppResources.StringIds.load_effect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> loadEffectBitmap(uri)).start();
    }
    /**
     * On success the bitmap goes to the UI thread; on failure the error is logged and a toast is
     * shown.
     */
    private void loadEffectBitmap(Uri uri) {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .submit(screen.x, screen.x)
                    .get();
            runOnUiThread(() -> applyEffectBitmap(bitmap, uri));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.StringIds.msg_load_image_failed, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * The effect output replaces the photo (slot 1) or the selected piece, and its URI replaces
     * that slot's filter source. Later filter passes and effects then start from the effect
     * output.
     */
    private void applyEffectBitmap(Bitmap bitmap, Uri uri) {
        if (singleImageMode) {
            replacePhotoBitmap(bitmap);
            filterUris.remove(1);
            filterUris.add(1, uri);
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < bitmaps.size()) {
                bitmaps.remove(position);
                bitmaps.add(position, bitmap);
                // The piece is replaced together with the effect file's resolved path.
                puzzleView.replace(bitmap, UriPathResolver.getPath(this, uri));
                filterUris.remove(position);
                filterUris.add(position, uri);
            }
        }
    }
    /**
     * Takes a mutable copy of the new photo. The previous one is not recycled: Glide may still hold
     * it, or originalBitmap point at it. The old list entry is removed and the copy appended. The
     * copy lands at index 1 because the list holds exactly two entries in single-image mode.
     */
    private void replacePhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap.copy(bitmap.getConfig(), true);
        puzzleView.replace(photoBitmap, 1);
        puzzleView.refresh();
        bitmaps.remove(1);
        bitmaps.add(photoBitmap);
    }
    /**
     * Handles pieceCallback results with several images. The selected piece is read when the
     * result arrives, and with no selection the result is dropped.
     */
    private void replaceHandlingBitmap(Bitmap bitmap) {
        int position = puzzleView.getHandlingPiecePosition();
        if (position >= 0 && position < bitmaps.size()) {
            bitmaps.remove(position);
            bitmaps.add(position, bitmap);
            puzzleView.replace(bitmap, "");
        }
    }
    /**
     * GL results are posted to the UI thread before views or lists are touched; a null result is
     * ignored.
     */
    private void applyBitmapToPiece(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (singleImageMode) {
            runOnUiThread(() -> applyFilteredAll(bitmap));
        } else {
            runOnUiThread(() -> replaceHandlingBitmap(bitmap));
        }
    }
    /**
     * A re-filtered single photo updates both pieces: slot 1 gets a copy, and the same result
     * becomes the blur source of slot 0. The blur is then computed again from photoBitmap, and a
     * new background panel holding it replaces the old panel.
     */
    private void applyFilteredAll(Bitmap bitmap) {
        replacePhotoBitmap(bitmap);
        applyFilteredBitmap(bitmap);
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(photoBitmap, "#unpack @blur lerp " + blurIntensity, 1.0f);
        if (filteredBitmap != null) {
            backgroundFragment = BackgroundFragment.newInstanceWithBitmap(filteredBitmap);
        }
    }
    private static void onBackgroundPickerCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * Same colour handling as the shape picker. In single-image mode the colour fills the
     * background piece and the blur seek bar is hidden.
     */
    private void onBackgroundColorPicked(DialogInterface dialog, int which, Integer[] allColors) {
        String color = String.format("#%06X", (0xFFFFFF & which));
        if (singleImageMode) {
            setBackgroundColorBitmap(color);
            backgroundFragment.hideSeekBar();
        } else {
            setBackgroundColor(color);
        }
    }
    /**
     * Nothing is loaded once the activity is finishing or destroyed, since Glide cannot load into
     * a destroyed activity.
     */
    private void showOverlay(Overlay overlay) {
        String path = ImageFileHelper.getOverlayPath(this, overlay);
        if (!isFinishing() && !isDestroyed()) {
            Glide.with(this)
                    .load(path)
                    .into(overlayImage);
        }
    }
    /**
     * Replaces whatever panel is in the container. commit is asynchronous, so the new fragment's
     * views don't exist yet when this returns.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.ViewIds.fragment_container, fragment);
        transaction.commit();
    }
    /**
     * Decodes the crop for a screen-width square. Failures are logged and shown as a toast.
     */
    private void loadCroppedBitmap(Uri uri) {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        try {
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .submit(screen.x, screen.x)
                    .get();
            runOnUiThread(() -> applyCroppedBitmap(bitmap, uri));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, AppResources.StringIds.msg_load_image_failed, Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * The crop is not shown directly. It is rendered through the GL view with the slot's stored
     * config and the current intensity, and pieceCallback places the output. Its URI becomes the
     * slot's filter source.
     */
    private void applyCroppedBitmap(Bitmap bitmap, Uri uri) {
        if (singleImageMode) {
            photoBitmap = bitmap;
            filterUris.remove(1);
            filterUris.add(1, uri);
            glSurfaceView.setImageBitmap(bitmap);
            glSurfaceView.setFilterIntensity(filterIntensity);
            // Single-image mode reads config slot 0, which every single-image writer of
            // filterConfigs sets.
            glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
            glSurfaceView.getResultBitmap(pieceCallback);
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < bitmaps.size()) {
                filterUris.remove(position);
                filterUris.add(position, uri);
                glSurfaceView.setImageBitmap(bitmap);
                glSurfaceView.setFilterIntensity(filterIntensity);
                glSurfaceView.setFilterWithConfig(filterConfigs.get(position));
                glSurfaceView.getResultBitmap(pieceCallback);
            }
        }
    }
    /**
     * Same render path as a crop, used for a new photo picked in single-image mode.
     */
    private void showSingleFilterPreview(Bitmap bitmap) {
        glSurfaceView.setImageBitmap(bitmap);
        glSurfaceView.setFilterIntensity(filterIntensity);
        glSurfaceView.setFilterWithConfig(filterConfigs.get(0));
        glSurfaceView.getResultBitmap(pieceCallback);
    }
    /**
     * Same render path for a new photo picked for the piece at position.
     */
    private void showPieceFilterPreview(Bitmap bitmap, int position) {
        glSurfaceView.setImageBitmap(bitmap);
        glSurfaceView.setFilterIntensity(filterIntensity);
        glSurfaceView.setFilterWithConfig(filterConfigs.get(position));
        glSurfaceView.getResultBitmap(pieceCallback);
    }
    /**
     * In single-image mode the list shrinks to this one config. With several images only the
     * selected piece's slot changes, and with no selection nothing changes.
     */
    private void setPieceFilterConfig(String config) {
        if (singleImageMode) {
            filterConfigs.clear();
            filterConfigs.add(config);
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < filterConfigs.size()) {
                filterConfigs.remove(position);
                filterConfigs.add(position, config);
            }
        }
    }
    @Override
    public void onOverlayTransparencyChanged(int opacity) {
        // Opacity is the ImageView's image alpha; 0 hides the overlay but keeps it loaded.
        overlayImage.setImageAlpha(opacity);
    }
    @Override
    public void onOverlayCleared() {
        // Hides the overlay by setting its alpha to 0; the loaded image stays in the view.
        overlayImage.setImageAlpha(0);
    }
    /**
     * A downloaded overlay is shown at once. Otherwise a download runs, a new loading dialog
     * reports its progress, and the panel refreshes that overlay's item on success.
     */
    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (ImageFileHelper.isOverlayDownloaded(this, overlay)) {
            showOverlay(overlay);
        } else {
            ImageFileHelper.downloadOverlay(
                    this,
                    overlay,
                    new DownloadProgress.DownloadCallback() {
                        @Override
                        public void onStart() {
                            loadingDialog = new LoadingDialog(CollageActivity.this);
                            loadingDialog.show();
                            loadingDialog.loadImageUrl(overlay.getThumb());
                            loadingDialog.showProcessing();
                        }

                        @Override
                        public void onProgress(int progress) {
                            loadingDialog.setProgress(progress);
                        }

                        @Override
                        public void onFailure(boolean showError, String message) {
                            if (showError)
                                Toast.makeText(CollageActivity.this, AppResources.StringIds.msg_download_failed, Toast.LENGTH_SHORT).show();
                            loadingDialog.showFailure();
                        }

                        @Override
                        public void onSuccess() {
                            loadingDialog.showSuccess();
                            showOverlay(overlay);
                            overlayFragment.refreshOverlay(overlay);
                        }
                    }
            );
        }
    }
    @Override
    public void onChangePhotoSelected() {
        // requestConfig is supplied by the base activity and is shared with the background picker.
        changePhotoLauncher.launch(requestConfig);
    }
    @Override
    public void onBackgroundColorPickerRequested() {
        // A plain picker starting at white; the chosen colour is handled by
        // onBackgroundColorPicked.
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.StringIds.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which, allColors) -> onBackgroundColorPicked(dialog, which, allColors))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> onBackgroundPickerCancel(dialog, which)).build()
                .show();
    }

    /**
     * The value is always stored. A new pass starts only when a filter has been chosen and no pass
     * is running; pieces rendered later in a running pass already read the new value.
     */
    @Override
    public void onIntensityChanged(float value) {
        filterIntensity = value;
        if (currentConfig == null || !filterReady) {
            return;
        }
        filterReady = false;
        progressBar.setVisibility(View.VISIBLE);
        loadFilterPreview(0);
    }
    private void loadFilterPreview(int position) {
        // Starts one step of a filter pass on a new thread, since the Glide decode below blocks.
        new Thread(() -> loadFilterBitmap(position)).start();
    }
    /**
     * Decodes the source in the given slot. pendingPosition is set only after a successful decode.
     * An empty bitmap or a decode error ends the pass and reopens filterReady, so later slots keep
     * their previous images.
     */
    private void loadFilterBitmap(int position) {
        try {
            Point screen = BitmapProcessor.getInstance(this).getScreenSize();
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(filterUris.get(position))
                    .submit(screen.x, screen.x)
                    .get();
            pendingPosition = position;
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                filterReady = true;
            } else {
                runOnUiThread(() -> showFilterPreview(bitmap));
            }
        } catch (InterruptedException | ExecutionException e) {
            filterReady = true;
            e.printStackTrace();
        }
    }
    /**
     * Every slot in a pass gets currentConfig at the current intensity; the result comes back
     * through onFilterBitmap.
     */
    private void showFilterPreview(Bitmap bitmap) {
        glSurfaceView.setImageBitmap(bitmap);
        glSurfaceView.setFilterIntensity(filterIntensity);
        glSurfaceView.setFilterWithConfig(currentConfig);
        glSurfaceView.getResultBitmap(filterCallback);
    }
    /**
     * GL results are handed to the UI thread, where the piece lists and views are changed.
     */
    private void onFilterBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        runOnUiThread(() -> applyPieceBitmap(bitmap));
    }
    /**
     * Places one result, then moves on to the next slot until the last one in filterUris. With
     * three images the slots run 0, 1, 2; then the progress bar hides and filterReady reopens. In
     * single-image mode slot 0 becomes the blur source and slot 1 the photo.
     */
    private void applyPieceBitmap(Bitmap bitmap) {
        if (singleImageMode && pendingPosition == 0) {
            applyFilteredBitmap(bitmap);
        } else if (singleImageMode) {
            replacePhotoBitmap(bitmap);
        } else {
            if (pendingPosition >= 0 && pendingPosition < bitmaps.size()) {
                bitmaps.remove(pendingPosition);
                bitmaps.add(pendingPosition, bitmap);
                puzzleView.replace(bitmap, pendingPosition);
                puzzleView.refresh();
                puzzleView.requestLayout();
            }
        }
        if (pendingPosition == filterUris.size() - 1) {
            progressBar.setVisibility(View.GONE);
            filterReady = true;
        } else {
            loadFilterPreview(pendingPosition + 1);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before any setup, and the loading dialog exists before initData starts
        // work that may show it.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_collage);
        bindViews();
        setupToolbar();
        // The ratio tool is hidden on this screen.
        collageTools.setRatioVisibility(View.GONE);
        collageTools.setOnCollageToolsClickListener(this);
        bottomBar.setOnBottomDetailBarClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setButtonClickListener(this::onLoadingActionClick);
        initData();
        // The first back closes an open panel. With no panel open, back asks to save when there
        // are changes, otherwise clears temp files and finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!toolType.isSameType(ToolType.UNKNOWN)) {
                    hideDetailPanel();
                    // Only the piece tools also end the piece selection and re-arm it.
                    if (toolType.isSameType(ToolType.TOOLS_TYPE)) {
                        puzzleView.clearHandling();
                        pieceSelectEnabled = true;
                    }
                    puzzleView.setTouchEnable(true);
                    toolType = ToolType.UNKNOWN;
                } else {
                    // Discard and a clean exit both clear the temp files before finishing; Save
                    // starts saveCollage, and Cancel stays on this screen.
                    if (hasChanges) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollageActivity.this);
                        builder.setTitle(AppResources.StringIds.save_changes_title)
                                .setMessage(AppResources.StringIds.save_changes_message)
                                .setPositiveButton(AppResources.StringIds.save, (dialog, which) -> {
                                    dialog.dismiss();
                                    saveCollage();
                                })
                                .setNegativeButton(AppResources.StringIds.discard, (dialog, which) -> {
                                    dialog.dismiss();
                                    ImageFileHelper.clearTempFilesAsync(CollageActivity.this);
                                    finish();
                                })
                                .setNeutralButton(AppResources.StringIds.cancel, (dialog, which) -> {
                                    dialog.cancel();
                                });
                        builder.create().show();
                    } else {
                        ImageFileHelper.clearTempFilesAsync(CollageActivity.this);
                        finish();
                    }
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.MenuIds.menu_collage, menu);
        return true;
    }
    /**
     * Home is routed through the back dispatcher, so it follows the same panel-first rules. Every
     * item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == AppResources.ViewIds.action_save) {
            saveCollage();
        }
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        // A fill that was put off while the activity was stopped is done here.
        if (pendingFillSize > 0) {
            fillPieces(pendingFillSize);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }
    /**
     * Renders shareLayout at quality 100: into MediaStore on API level Q and later, or to a new
     * JPEG path on older versions. The current sticker is deselected first, so its handles are not
     * drawn into the image.
     */
    private void saveCollage() {
        if (saveBusy) return;
        saveBusy = true;
        progressBar.setVisibility(View.VISIBLE);
        // Clearing the current sticker before rendering keeps the sticker handles out of the saved
        // image.
        stickerView.clearCurrentSticker();
        SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void onSaveFailed() {
                progressBar.setVisibility(View.GONE);
                scheduleSaveUnlock();
                Toast.makeText(CollageActivity.this, AppResources.StringIds.msg_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSaved(Uri uri) {
                progressBar.setVisibility(View.GONE);
                // The saved location is shown before the share screen opens with read access to
                // the URI. A failure to open that screen is only logged.
                Toast.makeText(CollageActivity.this, getString(AppResources.StringIds.saved_to) + UriPathResolver.getPath(CollageActivity.this,uri), Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(CollageActivity.this, ShareActivity.class);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a successful save clears hasChanges, so back afterwards finishes without
                // asking.
                hasChanges = false;
                scheduleSaveUnlock();
            }

        };
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageFileHelper.saveViewToMediaStore(getContentResolver(), shareLayout, 100, saveCallback);
        } else {
            String outputPath = ImageFileHelper.createOutputImagePath();
            // Without an output path the save fails through the same callback, which also
            // schedules saveBusy to clear.
            if (TextUtils.isEmpty(outputPath)) {
                saveCallback.onSaveFailed();
                return;
            }
            ImageFileHelper.saveViewAsJpeg(shareLayout, outputPath, 100, saveCallback);
        }
    }
    private void loadFonts() {
        // Fonts are loaded once, on first use from onFontClick. Each file name must contain a dot:
        // "serif.ttf" is listed as "serif" and loaded from the font asset folder.
        String[] fontFileNames = StickerCatalog.listFontNames();
        if (fontFileNames == null) return;

        for (String fontFileName : fontFileNames) {
            // Drops the extension after the last dot for the displayed name, and loads the full
            // file name from the "font/" asset folder.
            String fontName = fontFileName.substring(0, fontFileName.lastIndexOf('.'));
            fontNames.add(fontName);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fontFileName);
            typefaces.add(typeface);
        }
    }
    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        // Filter taps from the list go through the same download and apply path as other filter
        // picks.
        applyFilterAt(item, position);
    }
    /**
     * Appends the sources to filterUris. The size check runs after addAll, so a single URI is
     * doubled only when filterUris was empty beforehand.
     */
    private void addImageUris(List<Uri> imageUris) {
        if (imageUris == null) {
            return;
        }
        filterUris.addAll(imageUris);
        if (filterUris.size() == 1) {
            filterUris.add(imageUris.get(0));
        }
    }
    private void clearSaveBusy() {
        saveBusy = false;
    }
    // Allows saving again one second after the previous save finished.
    private void scheduleSaveUnlock() {
        new Handler(Looper.getMainLooper()).postDelayed(this::clearSaveBusy, 1000);
    }
    /**
     * Confirms and closes the panel. The piece selection ends only for the piece tools; touches
     * are turned back on and the current sticker is deselected.
     */
    @Override
    public void onRightClicked() {
        hideDetailPanel();
        if (toolType.isSameType(ToolType.TOOLS_TYPE)) {
            puzzleView.clearHandling();
            pieceSelectEnabled = true;
        }
        toolType = ToolType.UNKNOWN;
        puzzleView.setTouchEnable(true);
        stickerView.clearCurrentSticker();
    }
    /**
     * Like every tool opener here, it does nothing if its tool is already open. Otherwise it marks
     * changes, takes the tool type from the tool bar, sets the bar icons, shows the panel and
     * slides it up.
     */
    @Override
    public void onShapeColorClicked() {
        logToolEvent("tool_shape_color", "Tool Shape color");
        if (!toolType.isSameType(ToolType.SHAPE_COLOR_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(shapeColorFragment);
            showDetailPanel();
        }
    }
    /**
     * Reads the type from collageTools, so that view must already hold the tapped tool. Puzzle
     * touches stay off while a panel is open.
     */
    private void syncToolType() {
        toolType = collageTools.getType();
        puzzleView.setTouchEnable(false);
        bottomBar.setTitle(toolType.getDisplayName(this));
    }
    /**
     * Cancelling the filter tool also hides the overlay image; the panel then closes as with the
     * right button.
     */
    @Override
    public void onLeftClicked() {
        if (toolType.isSameType(ToolType.FILTER_TYPE)) {
            overlayImage.setImageAlpha(0);
        }
        onRightClicked();
    }
    /**
     * Picking the layout already in use does nothing. Shape layouts are rebuilt from the theme and
     * given the current padding and border, while other layouts are used as given. loadPieces then
     * refills the pieces from the bitmaps already decoded.
     */
    @Override
    public void onLayoutSelected(PuzzleLayout puzzleLayout, int theme, int position) {
        layoutPosition = position;
        if (puzzleLayout != CollageActivity.this.puzzleLayout) {
            if (puzzleLayout instanceof com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) {
                this.puzzleLayout = PuzzleUtils.createCustomLayout(theme);
                ((com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) this.puzzleLayout).setShapePadding(paddingValue);
                ((com.xiaopo.flying.puzzle.custom.ShapePuzzleLayout) this.puzzleLayout).setBorderRatio(borderValue);
            } else {
                this.puzzleLayout = puzzleLayout;
            }
            puzzleView.setPuzzleLayout(this.puzzleLayout);
            loadPieces();
        }
    }
    private void loadPieces() {
        progressBar.setVisibility(View.VISIBLE);
        // Bitmaps are decoded on a new thread, and the fill is posted back to the UI thread.
        new Thread(this::loadPieceBitmaps).start();
    }
    /**
     * Decodes only on the first call, when bitmaps is null. Later calls reuse the list and only
     * work out the fill size for the new layout.
     */
    private void loadPieceBitmaps() {
        Point screen = BitmapProcessor.getInstance(this).getScreenSize();
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
            // Single-image mode: old photo and blur bitmaps are recycled, the photo is decoded for
            // a screen-width square and kept as the blur source, and two entries are stored.
            if (singleImageMode) {
                try {
                    if (photoBitmap != null) {
                        try {
                            photoBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    photoBitmap = Glide.with(this)
                            .asBitmap()
                            .load(imageUris.get(0))
                            .submit(screen.x, screen.x)
                            .get();
                    originalBitmap = photoBitmap;

                    if (filteredBitmap != null) {
                        try {
                            filteredBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    // Starts at full blur. Later changes use blurIntensity, e.g. 0.4 gives the
                    // config "#unpack @blur lerp 0.4".
                    filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(photoBitmap, "#unpack @blur lerp 1.0", 1.0f);
                    if (filteredBitmap != null) {
                        // The background panel is recreated with the starting blur as its
                        // thumbnail.
                        backgroundFragment = BackgroundFragment.newInstanceWithBitmap(filteredBitmap);
                    }
                    // Copies are stored, so the pieces draw bitmaps of their own, apart from
                    // photoBitmap and filteredBitmap.
                    bitmaps.add(filteredBitmap.copy(filteredBitmap.getConfig(), true));
                    bitmaps.add(photoBitmap.copy(photoBitmap.getConfig(), true));

                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            } else {
                // Decode size shrinks with more images: more than 5 decode at 300 px, 4 or 5 at
                // 500 px, and 1 to 3 at the screen width.
                int maxSize = screen.x;
                if (imageUris.size() > 5) {
                    maxSize = 300;
                } else if (imageUris.size() > 3) {
                    maxSize = 500;
                }
                for (int i = 0; i < imageUris.size(); i++) {
                    try {
                        Bitmap bitmap = Glide.with(this)
                                .asBitmap()
                                .load(imageUris.get(i))
                                .submit(maxSize, maxSize)
                                .get();
                        // A failed decode is skipped, so the list can be shorter than imageUris
                        // and later bitmaps shift down an index.
                        bitmaps.add(bitmap);
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Passes the smaller of the bitmap count and the area count, e.g. 2 bitmaps with 4 areas
        // gives 2.
        int bitmapSize = bitmaps.size() > puzzleLayout.getAreaCount() ?
                puzzleLayout.getAreaCount() : bitmaps.size();
        runOnUiThread(() -> fillPieces(bitmapSize));
    }
    private void fillPieces(int size) {
        // Waits while the activity is stopped: onStart fills with the size kept here. visible is
        // set in onStart and cleared in onStop.
        if (!visible) {
            pendingFillSize = size;
            return;
        }
        pendingFillSize = 0;
        if (bitmaps.size() < puzzleLayout.getAreaCount()) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                // When there are fewer bitmaps than areas, they are reused round-robin. With 2
                // bitmaps and 5 areas the indices are 0, 1, 0, 1, 0.
                puzzleView.addPiece(bitmaps.get(i % size)); // Auto fill
            }
        } else {
            // With at least as many bitmaps as areas, addPieces is given the whole list.
            puzzleView.addPieces(bitmaps);
        }
        progressBar.setVisibility(View.GONE);
    }
    /**
     * First layout for the given piece count, as listed by PuzzleUtils.
     */
    private PuzzleLayout createPuzzleLayout(int count) {
        return PuzzleUtils.getLayoutsForCount(count).get(DEFAULT_POSITION);
    }
    /**
     * Before the panel's view exists, its arguments carry the piece count and the layout to
     * preselect. Once the view exists, refreshItem marks the current layout instead.
     */
    @Override
    public void onLayoutClicked() {
        logToolEvent("tool_layout", "Tool Layout");
        if (!toolType.isSameType(ToolType.LAYOUT_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(layoutFragment);
            if (!layoutFragment.isViewReady()) {
                Bundle layoutBundle = new Bundle();
                layoutBundle.putInt("piece_count", imageUris.size());
                layoutBundle.putInt("position_layout_select", layoutPosition);
                layoutFragment.setArguments(layoutBundle);
                showFragment(layoutFragment);
            } else {
                layoutFragment.refreshItem(layoutPosition);
            }
            showDetailPanel();
        }
    }
    /**
     * Opens the filter panel; a chosen filter is applied to every slot of filterUris in one pass.
     */
    @Override
    public void onFilterClicked() {
        logToolEvent("tool_filter_all", "Filter All");
        if (!toolType.isSameType(ToolType.FILTER_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(filterFragment);
            showDetailPanel();
        }
    }
    /**
     * Opens the overlay panel; picks arrive in onOverlaySelected and the opacity controls.
     */
    @Override
    public void onOverlayClicked() {
        logToolEvent("tool_overlay", "Tool Overlay");
        if (!toolType.isSameType(ToolType.OVERLAY_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(overlayFragment);
            showDetailPanel();
        }
    }
    /**
     * Opens the border panel; its values reach the view through onBorderChanged only while this
     * tool is open.
     */
    @Override
    public void onBorderClicked() {
        logToolEvent("tool_border", "Tool Border");
        if (!toolType.isSameType(ToolType.BORDER_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(borderFragment);
            showDetailPanel();
        }
    }
    /**
     * Opens the corner panel; its values reach the view through onCornerChanged only while this
     * tool is open.
     */
    @Override
    public void onCornerClicked() {
        logToolEvent("tool_corner", "Tool Corner");
        if (!toolType.isSameType(ToolType.CORNER_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(cornerFragment);
            showDetailPanel();
        }
    }
    @Override
    public void onMoreColorsRequested() {
        // Full colour wheel for the shape tool, starting at white; the result goes to
        // onShapeColorPicked.
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.StringIds.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which, allColors) -> onShapeColorPicked(dialog, which, allColors))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> onShapeColorPickerCancel(dialog, which)).build()
                .show();
    }
    /**
     * A preset colour goes to the shape border (custom shape layouts only) and to the view
     * background.
     */
    @Override
    public void onColorSelected(String color) {
        setShapeBorderColor(color);
        setBackgroundColor(color);
    }
    /**
     * A slider move re-blurs the background piece and refreshes the panel thumbnail.
     */
    @Override
    public void onBlurChanged(float value) {
        blurIntensity = value;
        applyBlurIntensity(value);
        updateBlurPreview();
    }
    @Override
    public void onCornerChanged(int position) {
        // Ignored unless the corner tool is the open tool; the value becomes the piece corner
        // radius.
        if (toolType.isSameType(ToolType.CORNER_TYPE)) {
            puzzleView.setPieceRadian(position);
        }
    }

    @Override
    public void onBorderChanged(int position) {
        // Ignored unless the border tool is the open tool; the value becomes the piece padding.
        if (toolType.isSameType(ToolType.BORDER_TYPE)) {
            puzzleView.setPiecePadding(position);
        }
    }

    /**
     * With one image, the photo bitmap itself is flipped and the piece replaced. With several, the
     * puzzle view flips its selected piece.
     */
    @Override
    public void onFlipHorSelected() {
        if (singleImageMode) {
            replacePhotoBitmap(BitmapFilters.flipHorizontal(photoBitmap));
        } else {
            puzzleView.flipHorizontally();
        }
    }
    @Override
    public void onFlipVerSelected() {
        if (singleImageMode) {
            replacePhotoBitmap(BitmapFilters.flipVertical(photoBitmap));
        } else {
            puzzleView.flipVertically();
        }
    }
    @Override
    public void onRotateSelected() {
        // Turns the selected piece by 90 degrees each tap.
        puzzleView.rotate(90f);
    }
    @Override
    public void onZoomInSelected() {
        puzzleView.zoomIn();
    }
    @Override
    public void onZoomOutSelected() {
        puzzleView.zoomOut();
    }
    @Override
    public void onToTopSelected() {
    }
    /**
     * The crop source comes from imageUris, so a photo changed through the picker is cropped from
     * its new source. Effect output kept only in filterUris is not the crop source. With no
     * selected piece a toast is shown.
     */
    @Override
    public void onCropSelected() {
        Uri uri = null;
        if (singleImageMode) {
            uri = imageUris.get(0);
        } else {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < imageUris.size()) {
                uri = imageUris.get(position);
            }
        }
        if (uri != null) {
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            cropIntent.setData(uri);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropLauncher.launch(cropIntent);
        } else {
            Toast.makeText(this, AppResources.StringIds.load_effect_failed, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uses the selected piece's filterUris entry, so an earlier effect or crop output is the
     * starting image. Nothing opens when no piece is selected.
     */
    @Override
    public void onEffectSelected() {
        try {
            int position = puzzleView.getHandlingPiecePosition();
            if (position >= 0 && position < filterUris.size()) {
                Uri uri = filterUris.get(position);
                Intent effectIntent = new Intent(CollageActivity.this, EffectActivity.class);
                effectIntent.setData(uri);
                effectIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                effectLauncher.launch(effectIntent);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Bundled or downloaded icons are added at once. Otherwise a download runs with a loading
     * dialog and adds the sticker on success.
     */
    @Override
    public void onStickerIconSelected(StickerIcon icon) {
        if (icon.isFromAssets() || ImageFileHelper.isStickerIconDownloaded(this, icon)) {
            addSticker(icon);
        } else {
            ImageFileHelper.downloadStickerIcon(
                    this,
                    icon,
                    new DownloadProgress.DownloadCallback() {
                        @Override
                        public void onStart() {
                            loadingDialog = new LoadingDialog(CollageActivity.this);
                            loadingDialog.show();
                            loadingDialog.loadImageUrl(icon.getThumb());
                            loadingDialog.showProcessing();
                        }

                        @Override
                        public void onProgress(int progress) {
                            loadingDialog.setProgress(progress);
                        }

                        @Override
                        public void onFailure(boolean showError, String message) {
                            if (showError)
                                Toast.makeText(CollageActivity.this, AppResources.StringIds.msg_download_failed, Toast.LENGTH_SHORT).show();
                            loadingDialog.showFailure();
                        }

                        @Override
                        public void onSuccess() {
                            loadingDialog.showSuccess();
                            addSticker(icon);
                        }
                    }
            );
        }
    }
    /**
     * Bundled icons are read from assets at their full path, and downloaded ones from their stored
     * file. If the asset cannot be opened, no sticker is added.
     */
    private void addSticker(StickerIcon icon) {
        boolean fromAssets = icon.isFromAssets();
        DrawableSticker sticker = null;
        if (fromAssets) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open(icon.getFull()), null);
                sticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sticker = new DrawableSticker(Drawable.createFromPath(ImageFileHelper.getStickerIconPath(this, icon)));
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }
    @Override
    public void onStickerClicked() {
        logToolEvent("tool_sticker", "Tool Sticker");
        if (!toolType.isSameType(ToolType.STICKER_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(stickerFragment);
            showDetailPanel();
        }
    }
    /**
     * Each opening of the text tool adds a new default text sticker and binds the editor to it.
     */
    @Override
    public void onTextClicked() {
        logToolEvent("tool_text", "Tool Text");
        if (!toolType.isSameType(ToolType.TEXT_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            TextSticker sticker = createTextSticker();
            textFragment = TextEditFragment.newInstance(new TextInfo(sticker));
            showFragment(textFragment);
            showDetailPanel();
            stickerView.addSticker(sticker);
        }
    }
    /**
     * Opens the background panel; colour, image and blur picks arrive in the background callbacks
     * below.
     */
    @Override
    public void onBackgroundClicked() {
        logToolEvent("tool_background", "Tool Background");
        if (!toolType.isSameType(ToolType.BACKGROUND_TYPE)) {
            hasChanges = true;
            syncToolType();
            bottomBar.setIconsVisibility(false, true);
            showFragment(backgroundFragment);
            showDetailPanel();
        }
    }
    /**
     * A filter without a LUT name is a plain config and applies at once. A LUT filter must be
     * downloaded first; after the download the list item is refreshed and the filter applied.
     */
    public void applyFilterAt(FilterItem filter, int position) {
        if (TextUtils.isEmpty(filter.getNameBitmap())) {
            applyFilterItemIfReady(filter, position);
        } else {
            if (ImageFileHelper.isFilterDownloaded(this, filter)) {
                applyFilterItemIfReady(filter, position);
            } else {
                ImageFileHelper.downloadFilter(
                        this,
                        filter,
                        new DownloadProgress.DownloadCallback() {
                            @Override
                            public void onStart() {
                                loadingDialog = new LoadingDialog(CollageActivity.this);
                                loadingDialog.show();
                                loadingDialog.loadImageUrl(filter.getThumbnail());
                                loadingDialog.showProcessing();
                            }

                            @Override
                            public void onProgress(int progress) {
                                loadingDialog.setProgress(progress);
                            }

                            @Override
                            public void onFailure(boolean showError, String message) {
                                if (showError)
                                    Toast.makeText(CollageActivity.this, AppResources.StringIds.msg_download_failed, Toast.LENGTH_SHORT).show();
                                else loadingDialog.showFailure();
                                // A failed download sets filterReady true, so a later pick can
                                // start a pass.
                                filterReady = true;
                            }

                            @Override
                            public void onSuccess() {
                                loadingDialog.showSuccess();
                                filterFragment.notifyFilterChanged(position);
                                applyFilterItemIfReady(filter, position);
                            }
                        }
                );
            }
        }
    }
    /**
     * The loading dialog's button also sets filterReady true.
     */
    private void onLoadingActionClick(View view) {
        filterReady = true;
    }
    /**
     * A pick during a running pass is ignored, and the list selection stays where it was.
     */
    private void applyFilterItemIfReady(FilterItem filter, int position) {
        if (filterReady) {
            filterReady = false;
            applyFilterItem(filter);
            if (filterFragment.isAdded()) {
                filterFragment.selectFilter(position);
            }
        }
    }
    private void applyFilterItem(FilterItem filter) {
        if (TextUtils.isEmpty(filter.getNameBitmap())) {
            currentConfig = filter.getConfig();
        } else {
            currentConfig = "@adjust lut " + filter.getNameBitmap();
        }
        filterConfigs.clear();
        for (int i = 0; i < filterUris.size(); i++) {
            filterConfigs.add(currentConfig);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadFilterPreview(0);
    }
    /**
     * XOR flips the strike-through flag: it is set when clear and cleared when set. resizeText
     * recomputes the sticker bounds, since the new style can change the text's measured size.
     */
    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        int style = sticker.getPaintFlags();
        style ^= Paint.STRIKE_THRU_TEXT_FLAG;
        sticker.setPaintFlags(style);
        sticker.resizeText();
        stickerView.invalidate();
    }
    /**
     * Applies the alignment to the selected text sticker and refits its bounds; other stickers are
     * ignored.
     */
    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        sticker.setTextAlign(alignment);
        sticker.resizeText();
        stickerView.invalidate();
    }
    /**
     * Flips the underline paint flag by XOR and refits the bounds, as for strike-through.
     */
    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        int style = sticker.getPaintFlags();
        style ^= Paint.UNDERLINE_TEXT_FLAG;
        sticker.setPaintFlags(style);
        sticker.resizeText();
        stickerView.invalidate();
    }
    /**
     * Flips the italic bit in the typeface style, not a paint flag, so NORMAL becomes ITALIC and
     * BOLD_ITALIC becomes BOLD.
     */
    @Override
    public void onItalicToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        int style = sticker.getTypefaceStyle();
        style ^= Typeface.ITALIC;
        sticker.setTypefaceStyle(style);
        sticker.resizeText();
        stickerView.invalidate();
    }
    @Override
    public void onRatioClicked() {}
    /**
     * Bold is drawn as fake bold through a paint flag, flipped by XOR, not through the typeface
     * style.
     */
    @Override
    public void onBoldToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        int style = sticker.getPaintFlags();
        style ^= Paint.FAKE_BOLD_TEXT_FLAG;
        sticker.setPaintFlags(style);
        sticker.resizeText();
        stickerView.invalidate();
    }
    /**
     * Fonts are loaded on the first use. The OK button changes the sticker captured here, even if
     * the selection moves while the dialog is open.
     */
    @Override
    public void onFontClick() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontPickerDialog fontPickerDialog = new FontPickerDialog(this);
        fontPickerDialog.setTitle(AppResources.StringIds.font);
        fontPickerDialog.setFonts(fontNames, typefaces)
                .setOnFontSelectedListener((typeface) -> onTypefaceChanged(typeface))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> onFontPickerCancel(dialog, which))
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which) -> applyStickerFont(fontPickerDialog, sticker, dialog, which));
        fontPickerDialog.create().show();
    }
    private static void onStickerBackgroundColorCancel(DialogInterface dialog, int which) {
    }
    /**
     * Unlike onTextClicked, this leaves toolType and the panel as they are; it only adds a new
     * sticker and binds the editor to it.
     */
    @Override
    public void onAddTextClick() {
        TextSticker sticker = createTextSticker();
        textFragment = TextEditFragment.newInstance(new TextInfo(sticker));
        showFragment(textFragment);
        stickerView.addSticker(sticker);
    }
    /**
     * The picker starts at the sticker's current background colour, and OK applies the colour to
     * the sticker captured here.
     */
    @Override
    public void onTextBackgroundColorClick() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.StringIds.choose_color)
                .initialColor(sticker.getTextBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which, allColors) -> applyStickerBackgroundColor(sticker, dialog, which, allColors))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> onStickerBackgroundColorCancel(dialog, which)).build().show();
    }
    /**
     * The text is set before resizeText, so the new bounds fit the new text.
     */
    @Override
    public void onTextChanged(String text) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) currentSticker;
        sticker.setText(text);
        stickerView.invalidate();
        sticker.resizeText();
        stickerView.invalidate();
    }
    private static void onStickerColorCancel(DialogInterface dialog, int which) {
    }
    /**
     * which is the chosen ARGB colour, alpha included. The editor is told as well, so its swatch
     * matches the sticker.
     */
    private void applyStickerBackgroundColor(TextSticker sticker, DialogInterface dialog, int which, Integer[] allColors) {
        sticker.setTextBackgroundColor(which);
        stickerView.invalidate();
        textFragment.setBackgroundColor(which);
    }
    /**
     * Without a selection in the dialog the font stays as it was.
     */
    private void applyStickerFont(FontPickerDialog fontPickerDialog, TextSticker sticker, DialogInterface dialog, int which) {
        Typeface typeface = fontPickerDialog.getSelectedTypeface();
        if (typeface == null) {
            return;
        }
        sticker.setTypeface(typeface);
        stickerView.invalidate();
    }
    private static void onTypefaceChanged(Typeface typeface) {
    }
    private static void onFontPickerCancel(DialogInterface dialog, int which) {
    }
    /**
     * Applies the chosen ARGB colour to the text and updates the editor's swatch.
     */
    private void applyStickerTextColor(TextSticker sticker, DialogInterface dialog, int which, Integer[] allColors) {
        sticker.setTextColor(which);
        stickerView.invalidate();
        textFragment.setTextColor(which);
    }
    /**
     * The picker starts at the sticker's current text colour.
     */
    @Override
    public void onTextColorClick() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.StringIds.choose_color)
                .initialColor(sticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.StringIds.ok, (dialog, which, allColors) -> applyStickerTextColor(sticker, dialog, which, allColors))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> onStickerColorCancel(dialog, which)).build().show();
    }
    /**
     * Preset colours follow the same path as the background colour wheel.
     */
    @Override
    public void onBackgroundColorSelected(String color) {
        if (singleImageMode) {
            setBackgroundColorBitmap(color);
            backgroundFragment.hideSeekBar();
        } else {
            setBackgroundColor(color);
        }
    }
    /**
     * Makes the current photo the blur source again, undoing a colour or image background in
     * single-image mode, and shows the blur seek bar.
     */
    @Override
    public void onApplyPreviewRequested() {
        applyFilteredBitmap(photoBitmap);
        backgroundFragment.showSeekBar();
    }
    /**
     * A downloaded background applies at once. Otherwise it is downloaded first, then applied and
     * marked as selected in the panel.
     */
    @Override
    public void onBackgroundSelected(Background background) {
        if (ImageFileHelper.isBackgroundDownloaded(this, background)) {
            applyBackground(background);
        } else {
            ImageFileHelper.downloadBackground(
                    this,
                    background,
                    new DownloadProgress.DownloadCallback() {
                        @Override
                        public void onStart() {
                            loadingDialog = new LoadingDialog(CollageActivity.this);
                            loadingDialog.show();
                            loadingDialog.loadImageUrl(background.getThumb());
                            loadingDialog.showProcessing();
                        }

                        @Override
                        public void onProgress(int progress) {
                            loadingDialog.setProgress(progress);
                        }

                        @Override
                        public void onFailure(boolean showError, String message) {
                            if (showError)
                                Toast.makeText(CollageActivity.this, AppResources.StringIds.msg_download_failed, Toast.LENGTH_SHORT).show();
                            else loadingDialog.showFailure();
                        }

                        @Override
                        public void onSuccess() {
                            loadingDialog.showSuccess();
                            applyBackground(background);
                            backgroundFragment.updateBackgroundSelection(background);
                        }
                    }
            );
        }
    }
    @Override
    public void onGalleryRequested() {
        // Opens the system picker; onBackgroundPicked receives the result.
        backgroundLauncher.launch(requestConfig);
    }
    /**
     * The side and bottom insets pad the given view, and the top inset pads the app bar so the
     * toolbar sits below the status bar.
     */
    @Override
    public void handleInsets(View v, Insets insets) {
        v.setPadding(insets.left, 0, insets.right, insets.bottom);
        findViewById(AppResources.ViewIds.app_bar_layout).setPadding(0, insets.top, 0, 0);
    }
}
