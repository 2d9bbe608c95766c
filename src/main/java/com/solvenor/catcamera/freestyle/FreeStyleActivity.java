/*
 * Keeps three parallel lists, uris, photos and cards, that share their index with the collage's
 * cards, plus a selectedCard index that is set when a card is touched. Photos load on worker
 * threads and are added or swapped on the main thread. Each tool's entry method first snapshots
 * what its panel may change, then openPanel sets toolType; onLeftClicked restores the snapshot and
 * closePanel returns to the tool strip. Filters always run from the snapshot photo, and borders
 * are redrawn around the unframed photos on every change. Downloads of filters, overlays,
 * backgrounds and stickers report through the Download inner class.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.filters.OnFilterClickListener;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.OverlayFragment;
import com.solvenor.catcamera.frame.StickerFragment;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextEditFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.utils.BitmapFilters;
import com.solvenor.catcamera.utils.DownloadProgress;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.PuzzleLayoutHelper;
import com.solvenor.catcamera.utils.SaveCallback;
import com.solvenor.catcamera.utils.StickerCatalog;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FontPickerDialog;
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.solvenor.catcamera.widget.LoadingDialog;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageCallback;
import com.thuytrinh.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Free style: each photo is a card on one canvas, placed and sized by PuzzleLayoutHelper, that
 * the user moves, scales and turns by touch. The tools add photos (at most Defaults.freeSlots
 * more), filter the selected card, set the canvas ratio, and add an overlay, a background,
 * stickers, text and a border around the cards. Save writes the canvas through MediaStore and
 * opens ShareActivity.
 */
public class FreeStyleActivity extends BaseActivity implements
        FreeStyleToolsView.OnFreeStyleToolsClickListener,
        BottomDetailBar.BottomDetailBarListener,
        CollageCallback,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        ColorFragment.ColorListener,
        RatioFragment.RatioListener,
        OnFilterClickListener, FilterFragment.IntensityListener,
        OverlayFragment.OverlayPanelListener,
        BackgroundFragment.BackgroundListener,
        StickerFragment.StickerListener,
        TextEditFragment.TextEditListener {

    /**
     * Bound once in bindViews. canvas is the view that save writes out as the picture, and its
     * layout ratio is what the ratio tool changes.
     */
    private Toolbar toolbar;
    private FrameLayout canvas;
    private ImageView backgroundImage;
    private StickerView stickerView;
    private CollageView collageView;
    private ImageView overlayImage;
    private FreeStyleToolsView toolsView;
    private LinearLayout panel;
    private BottomDetailBar bottomBar;

    /**
     * Made once in initTools and kept, except textFragment, which is made anew for each text edit.
     * The colour callbacks also use textFragment to show the picked colour.
     */
    private FilterFragment filterFragment;
    private RatioFragment ratioFragment;
    private ColorFragment borderFragment;
    private OverlayFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private StickerFragment stickerFragment;
    private TextEditFragment textFragment;
    private LoadingDialog loadingDialog;

    /**
     * One entry per card, in the order the cards were added (the collage's card index): where the
     * photo came from, the photo as edited so far, and the card showing it.
     */
    private final List<Uri> uris = new ArrayList<>();
    private final List<Bitmap> photos = new ArrayList<>();
    private final List<CardView> cards = new ArrayList<>();
    /**
     * Stays -1 until a card is touched; only onFilterSelected checks for that.
     */
    private int selectedCard = -1;

    /**
     * UNKNOWN means no panel is open. The back handler, card touches and sticker taps all test it.
     */
    private ToolType toolType = ToolType.UNKNOWN;
    /**
     * Starts true, so leaving before the first save asks. A save clears it; opening a tool or
     * adding photos sets it again.
     */
    private boolean hasChanges = true;

    /**
     * No border until a colour is picked. The width starts where ColorFragment's bar starts.
     */
    private Integer borderColor;
    private int borderWidth = ColorFragment.DEFAULT_PROGRESS;
    /**
     * Reset when the filter panel opens. The intensity is kept across openings, so a new session
     * starts at the last strength.
     */
    private String filterConfig = "";
    private float filterIntensity = FilterFragment.DEFAULT_INTENSITY;

    /**
     * What cancel restores, taken when the panel opens.
     */
    private Bitmap savedPhoto;
    /**
     * Null when the canvas had no ratio, so cancel gives back the fill.
     */
    private String savedRatio;
    private Integer savedBorderColor;
    private int savedBorderWidth;
    private Drawable savedOverlay;
    private int savedOverlayAlpha;
    private Drawable savedBackground;
    private Drawable savedBackgroundFill;

    /**
     * The launchers are registered as fields because registration must happen before the activity
     * is started. The add-more launcher takes a prebuilt intent, so one launcher serves both the
     * single and the multiple picker.
     */
    private final ActivityResultLauncher<Intent> addMoreLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onMorePhotosPicked);
    private final ActivityResultLauncher<PickVisualMediaRequest> changePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), this::onPhotoChanged);
    private final ActivityResultLauncher<PickVisualMediaRequest> backgroundLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), this::onBackgroundPicked);
    private final ActivityResultLauncher<Intent> effectLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEffectResult);
    private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCropResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_style);
        bindViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolsView.setOnFreeStyleToolsClickListener(this);
        bottomBar.setOnBottomDetailBarClickListener(this);
        // Card touches and clicks come back through the CollageCallback methods below.
        collageView.setCallback(this);
        initStickers();
        initTools();
        // The starting photos arrive in the "list_image" extra as URIs.
        addPhotos(getIntent().getParcelableArrayListExtra("list_image"));

        // Enabled for the whole life of the screen, so back never leaves without going through
        // this check.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open panel is closed as if cancelled. Otherwise unsaved work asks first.
                if (!toolType.isSameType(ToolType.UNKNOWN)) {
                    // onLeftClicked restores the panel's snapshot before closing it.
                    onLeftClicked();
                } else if (hasChanges) {
                    new AlertDialog.Builder(FreeStyleActivity.this)
                            .setTitle(R.string.free_save_title)
                            .setMessage(R.string.free_save_message)
                            .setPositiveButton(R.string.save, (dialog, which) -> save())
                            .setNegativeButton(R.string.free_discard, (dialog, which) -> leave())
                            .setNeutralButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                            .show();
                } else {
                    leave();
                }
            }
        });
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        canvas = findViewById(R.id.free_canvas);
        backgroundImage = findViewById(R.id.free_background);
        stickerView = findViewById(R.id.free_sticker_view);
        collageView = findViewById(R.id.free_collage_view);
        overlayImage = findViewById(R.id.free_overlay);
        toolsView = findViewById(R.id.free_tools_view);
        panel = findViewById(R.id.free_panel);
        bottomBar = findViewById(R.id.free_bottom_bar);
    }

    private void initStickers() {
        // Each icon gets its own event: close deletes the sticker, scale resizes it by dragging,
        // and flip mirrors it.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Tapping a text sticker while no panel is open edits it.
                if (sticker instanceof TextSticker && toolType.isSameType(ToolType.UNKNOWN)) {
                    editText((TextSticker) sticker);
                }
            }
        });
    }

    private void initTools() {
        // These panels are made once, so each reopens as it was left.
        filterFragment = FilterFragment.newInstance();
        filterFragment.setLoadImageCallback(new CGENativeLibrary.LoadImageCallback() {
            // A downloaded filter names its lookup image, which was saved in the files folder.
            @Override
            public Bitmap loadImage(String name, Object arg) {
                // The name is the part of the config after the lut prefix. decodeFile gives null
                // if that file is absent.
                return BitmapFactory.decodeFile(new File(getFilesDir(), name).getPath());
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                // The renderer is done with the lookup bitmap at this point, so its memory is
                // freed at once.
                bmp.recycle();
            }
        });
        ratioFragment = RatioFragment.newInstance();
        borderFragment = ColorFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
    }

    /**
     * Loads the photos off the main thread and adds a card for each, at the places and width that
     * PuzzleLayoutHelper gives for the new number of cards. Cards already there stay where they
     * are.
     */
    private void addPhotos(List<Uri> newUris) {
        // count is the number of cards once these photos are in, and the positions are for that
        // total. Example: with 2 cards and 3 new photos, count is 5 and the new cards take
        // positions 2, 3 and 4.
        int count = uris.size() + newUris.size();
        List<Pair<Float, Float>> positions = PuzzleLayoutHelper.getLayoutPositions(count);
        int width = PuzzleLayoutHelper.getLayoutItemWidth(this, count);
        // One worker loads the photos in order. Each card is posted to the main thread, which is
        // the only place the lists change.
        new Thread(() -> {
            for (int i = 0; i < newUris.size(); i++) {
                Uri uri = newUris.get(i);
                Pair<Float, Float> position = positions.get(count - newUris.size() + i);
                Bitmap photo = loadBitmap(uri, width);
                // A photo that cannot be read gets no card.
                if (photo != null) {
                    runOnUiThread(() -> addCard(uri, photo, position));
                }
            }
        }).start();
    }

    private void addCard(Uri uri, Bitmap photo, Pair<Float, Float> position) {
        // All three lists grow together, so index i in each one is card i of the collage. showCard
        // relies on this.
        uris.add(uri);
        photos.add(photo);
        collageView.addCard(framed(photo), position.first, position.second);
        // The card just added is the collage's last child.
        cards.add((CardView) collageView.getChildAt(collageView.getChildCount() - 1));
    }

    /**
     * Gives a card a new photo at the width of its current one. The card keeps its place, scale
     * and turn.
     */
    private void replacePhoto(int index, Uri uri) {
        // photos holds the unframed photo, so the new photo matches the old photo's width rather
        // than the framed width.
        int width = photos.get(index).getWidth();
        new Thread(() -> {
            Bitmap photo = loadBitmap(uri, width);
            // The lists and the collage are only changed on the main thread.
            runOnUiThread(() -> {
                if (photo == null) {
                    Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The URI is updated too, so a later effect or crop starts from the new photo.
                uris.set(index, uri);
                photos.set(index, photo);
                showCard(index);
            });
        }).start();
    }

    /**
     * Blocks, so it runs off the main thread. Returns the photo scaled to the given width, or null
     * when it cannot be read.
     */
    private Bitmap loadBitmap(Uri uri, int width) {
        try {
            // get() waits for Glide to finish, which is why this must stay off the main thread.
            // The result is then scaled to exactly the given width with the height kept in
            // proportion: a 3000 × 2000 photo at width 500 becomes 500 × 333. The floor of 1 keeps
            // a very wide photo valid.
            Bitmap bitmap = Glide.with(this).asBitmap().load(uri).submit(width, width).get();
            return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        } catch (InterruptedException | ExecutionException e) {
            // A failed or interrupted load gives null. addPhotos then skips the photo, and
            // replacePhoto shows a message.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The photo inside a border of the border colour and width, or the photo itself while no
     * colour is chosen.
     */
    private Bitmap framed(Bitmap photo) {
        // A width of 0 gives no border, even when a colour is set.
        if (borderColor == null || borderWidth == 0) {
            return photo;
        }
        // Example: a 400 × 300 photo with width 10 becomes 420 × 320, with the photo drawn at (10,
        // 10) over the colour fill. A new bitmap is made on each call, so borders never stack on
        // the stored photo.
        Bitmap framed = Bitmap.createBitmap(photo.getWidth() + 2 * borderWidth, photo.getHeight() + 2 * borderWidth, Bitmap.Config.ARGB_8888);
        Canvas drawing = new Canvas(framed);
        drawing.drawColor(borderColor);
        drawing.drawBitmap(photo, borderWidth, borderWidth, null);
        return framed;
    }

    private void showCard(int index) {
        // The collage's card index must match the lists' index, which addCard keeps in step.
        collageView.setCardBitmap(index, framed(photos.get(index)));
    }

    private void showCards() {
        // Used by border changes, which apply to every card.
        for (int i = 0; i < photos.size(); i++) {
            showCard(i);
        }
    }

    /**
     * A null ratio lets the canvas fill its area again.
     */
    private void setCanvasRatio(String ratio) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) canvas.getLayoutParams();
        // The ratio is a ConstraintLayout string such as "3:4".
        params.dimensionRatio = ratio;
        canvas.setLayoutParams(params);
    }

    /**
     * The panel takes the place of the toolbar and the tool strip until it is applied or
     * cancelled.
     */
    private void openPanel(ToolType type, Fragment fragment, boolean cancellable) {
        // Opening any panel counts as a change, even if nothing is then altered.
        toolType = type;
        hasChanges = true;
        bottomBar.setTitle(type.getDisplayName(this));
        // Panels whose changes can be undone show cancel as well as apply.
        bottomBar.setIconsVisibility(cancellable, true);
        // Each panel replaces the last one in the single container, so only one panel shows at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.free_fragment_container, fragment).commit();
        toolbar.setVisibility(View.GONE);
        toolsView.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    private void closePanel() {
        toolType = ToolType.UNKNOWN;
        // Hides the current sticker's frame and icons when returning to the tool strip.
        stickerView.clearCurrentSticker();
        toolbar.setVisibility(View.VISIBLE);
        toolsView.setVisibility(View.VISIBLE);
        panel.setVisibility(View.GONE);
    }

    /**
     * Cancel: undoes what the open panel changed, then closes it.
     */
    @Override
    public void onLeftClicked() {
        // Only the filter, ratio, border, overlay and background panels have snapshots. For the
        // other panels, closing keeps whatever was done.
        if (toolType.isSameType(ToolType.FILTER_TYPE)) {
            // Puts back the photo as it was when the panel opened, dropping every filter that was
            // tried.
            photos.set(selectedCard, savedPhoto);
            showCard(selectedCard);
        } else if (toolType.isSameType(ToolType.RATIO_TYPE)) {
            setCanvasRatio(savedRatio);
        } else if (toolType.isSameType(ToolType.BORDER_TYPE)) {
            borderColor = savedBorderColor;
            borderWidth = savedBorderWidth;
            showCards();
        } else if (toolType.isSameType(ToolType.OVERLAY_TYPE)) {
            overlayImage.setImageDrawable(savedOverlay);
            overlayImage.setImageAlpha(savedOverlayAlpha);
        } else if (toolType.isSameType(ToolType.BACKGROUND_TYPE)) {
            backgroundImage.setImageDrawable(savedBackground);
            backgroundImage.setBackground(savedBackgroundFill);
        }
        // Back presses with a panel open also arrive here.
        closePanel();
    }

    /**
     * Apply: the panel's changes are already on the canvas.
     */
    @Override
    public void onRightClicked() {
        closePanel();
    }

    @Override
    public void onAddMoreSelected() {
        // The slot count is a static field lowered in onMorePhotosPicked, so the limit counts
        // every photo added so far.
        if (Defaults.freeSlots < 1) {
            Toast.makeText(this, R.string.free_no_more_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        // The picker takes at most the free slots. Its multiple mode needs a limit above 1.
        ActivityResultContract<PickVisualMediaRequest, ?> picker = Defaults.freeSlots > 1
                ? new ActivityResultContracts.PickMultipleVisualMedia(Defaults.freeSlots)
                : new ActivityResultContracts.PickVisualMedia();
        // createIntent builds the picker's intent here, so one StartActivityForResult launcher can
        // serve both pickers.
        addMoreLauncher.launch(picker.createIntent(this, requestConfig));
    }

    private void onMorePhotosPicked(ActivityResult result) {
        // Both pickers answer in the form the multiple one reads.
        List<Uri> picked = new ActivityResultContracts.PickMultipleVisualMedia().parseResult(result.getResultCode(), result.getData());
        if (picked.isEmpty()) {
            return;
        }
        hasChanges = true;
        // Lowered by the number of photos actually picked. Example: 3 slots and 2 photos leave 1
        // slot.
        Defaults.freeSlots -= picked.size();
        addPhotos(picked);
    }

    @Override
    public void onFilterSelected() {
        // Filtering needs a card to work on; the other card tools are reached by clicking a card.
        if (selectedCard < 0) {
            Toast.makeText(this, R.string.free_select_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken before the panel opens, so every filter and intensity change starts again from
        // this photo.
        savedPhoto = photos.get(selectedCard);
        filterConfig = "";
        openPanel(ToolType.FILTER_TYPE, filterFragment, true);
    }

    /**
     * A built-in filter is a config. A downloaded one is a lookup image, fetched first if needed.
     */
    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem filterItem, int position, View viewClick) {
        // An item with no bitmap name is built in and carries its own config.
        boolean builtIn = TextUtils.isEmpty(filterItem.getNameBitmap());
        // Uses the same prefix as Constants.FILTER_CONFIG_PREFIX. The renderer then asks loadImage
        // in initTools for the named file.
        String config = builtIn ? filterItem.getConfig() : "@adjust lut " + filterItem.getNameBitmap();
        if (builtIn || ImageFileHelper.isFilterDownloaded(this, filterItem)) {
            applyFilter(config);
            // The row is marked as chosen only after the filter has been applied.
            filterFragment.selectFilter(position);
        } else {
            ImageFileHelper.downloadFilter(this, filterItem, new Download(filterItem.getThumbnail(), () -> {
                // The row is refreshed first so its lock clears; then the filter is applied and
                // the row marked, just as for a filter already on the device.
                filterFragment.notifyFilterChanged(position);
                applyFilter(config);
                filterFragment.selectFilter(position);
            }));
        }
    }

    @Override
    public void onIntensityChanged(float newIntensity) {
        filterIntensity = newIntensity;
        // Re-runs the current config at the new strength, again starting from the snapshot.
        applyFilter(filterConfig);
    }

    /**
     * Filters the selected card's photo as it was when the panel opened, so filters do not stack.
     */
    private void applyFilter(String config) {
        filterConfig = config;
        // Example: picking Bright and then Dark gives only Dark, because both start from
        // savedPhoto.
        photos.set(selectedCard, CGENativeLibrary.filterImage_MultipleEffects(savedPhoto, config, filterIntensity));
        showCard(selectedCard);
    }

    @Override
    public void onRatioSelected() {
        // Read before any change so that cancel can put it back, including a null value.
        savedRatio = ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio;
        openPanel(ToolType.RATIO_TYPE, ratioFragment, true);
    }

    @Override
    public void onRatioSelected(int widthRatio, int heightRatio) {
        // Example: 16 and 9 give "16:9".
        setCanvasRatio(widthRatio + ":" + heightRatio);
    }

    @Override
    public void onReset() {
        // Null lifts the ratio, so the canvas fills its area again.
        setCanvasRatio(null);
    }

    @Override
    public void onBorderSelected() {
        // Both values are kept so that cancel restores the border, or the absence of one.
        savedBorderColor = borderColor;
        savedBorderWidth = borderWidth;
        openPanel(ToolType.BORDER_TYPE, borderFragment, true);
    }

    @Override
    public void onColorSelected(String hexCode) {
        borderColor = Color.parseColor(hexCode);
        // Every card shares the border, so all of them are redrawn.
        showCards();
    }

    /**
     * ColorFragment's bar sets the border width in pixels.
     */
    @Override
    public void onAlphaChanged(int alpha) {
        // Example: 20 adds 20 pixels on each side, so a 400 × 300 photo becomes 440 × 340.
        borderWidth = alpha;
        showCards();
    }

    @Override
    public void onDone() {
        // ColorFragment's done button acts as apply.
        onRightClicked();
    }

    @Override
    public void onOverlaySelected() {
        // Both the image and its alpha are kept, since the panel changes both.
        savedOverlay = overlayImage.getDrawable();
        savedOverlayAlpha = overlayImage.getImageAlpha();
        openPanel(ToolType.OVERLAY_TYPE, overlayFragment, true);
    }

    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (ImageFileHelper.isOverlayDownloaded(this, overlay)) {
            // A downloaded overlay shows at once; otherwise it is fetched first, its row is
            // refreshed, and then it is shown.
            showOverlay(overlay);
        } else {
            ImageFileHelper.downloadOverlay(this, overlay, new Download(overlay.getThumb(), () -> {
                overlayFragment.refreshOverlay(overlay);
                showOverlay(overlay);
            }));
        }
    }

    private void showOverlay(Overlay overlay) {
        // The overlay file is read from its saved path each time it is picked.
        overlayImage.setImageDrawable(Drawable.createFromPath(ImageFileHelper.getOverlayPath(this, overlay)));
    }

    @Override
    public void onOverlayTransparencyChanged(int alpha) {
        // Uses the same 0 to 255 range as OverlayFragment's bar.
        overlayImage.setImageAlpha(alpha);
    }

    @Override
    public void onOverlayCleared() {
        // The alpha is left as it was, ready for the next overlay.
        overlayImage.setImageDrawable(null);
    }

    @Override
    public void onBackgroundSelected() {
        // Both the image and the fill are kept, because picking a colour clears the image and a
        // picture covers the colour.
        savedBackground = backgroundImage.getDrawable();
        savedBackgroundFill = backgroundImage.getBackground();
        openPanel(ToolType.BACKGROUND_TYPE, backgroundFragment, true);
    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (ImageFileHelper.isBackgroundDownloaded(this, background)) {
            showBackground(background);
        } else {
            ImageFileHelper.downloadBackground(this, background, new Download(background.getThumb(), () -> {
                // The panel is told about the downloaded background, to update its selection,
                // before the background is shown.
                backgroundFragment.updateBackgroundSelection(background);
                showBackground(background);
            }));
        }
    }

    private void showBackground(Background background) {
        backgroundImage.setImageDrawable(Drawable.createFromPath(ImageFileHelper.getBackgroundPath(this, background)));
    }

    private void setBackgroundFill(int color) {
        // The image is cleared so the colour behind it shows.
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundColor(color);
    }

    @Override
    public void onBackgroundColorSelected(String colorCode) {
        setBackgroundFill(Color.parseColor(colorCode));
    }

    /**
     * The panel's close button asks for a colour that is not on the strip.
     */
    @Override
    public void onBackgroundColorPickerRequested() {
        // The colour wheel starts at white.
        pickColor(R.string.collage_more_colors, Color.WHITE, this::setBackgroundFill);
    }

    @Override
    public void onGalleryRequested() {
        backgroundLauncher.launch(requestConfig);
    }

    private void onBackgroundPicked(Uri uri) {
        // A cancelled pick gives null and changes nothing.
        if (uri != null) {
            // Glide loads the picture into the background view off the main thread and sets it
            // once it is ready.
            Glide.with(this).load(uri).into(backgroundImage);
        }
    }

    // The blur bar and its done button show only with a preview bitmap, which this screen does
    // not give the panel.
    @Override
    public void onBlurChanged(float value) {
    }

    @Override
    public void onApplyPreviewRequested() {
    }

    @Override
    public void onStickerSelected() {
        // Not cancellable: stickers stay once added, and apply simply closes the panel.
        openPanel(ToolType.STICKER_TYPE, stickerFragment, false);
    }

    @Override
    public void onStickerIconSelected(StickerIcon stickerIcon) {
        // Asset stickers need no download; other stickers are fetched once and then added.
        if (stickerIcon.isFromAssets() || ImageFileHelper.isStickerIconDownloaded(this, stickerIcon)) {
            addSticker(stickerIcon);
        } else {
            ImageFileHelper.downloadStickerIcon(this, stickerIcon, new Download(stickerIcon.getThumb(), () -> addSticker(stickerIcon)));
        }
    }

    private void addSticker(StickerIcon icon) {
        Drawable drawable;
        if (icon.isFromAssets()) {
            // For an asset sticker, the full name is an asset path. If the asset cannot be opened,
            // no sticker is added.
            try (InputStream in = getAssets().open(icon.getFull())) {
                drawable = Drawable.createFromStream(in, null);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            drawable = Drawable.createFromPath(ImageFileHelper.getStickerIconPath(this, icon));
        }
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    @Override
    public void onTextSelected() {
        TextSticker sticker = new TextSticker(this);
        // The sticker starts with placeholder text fitted to its box, and then the editor opens on
        // it.
        sticker.setText(getString(R.string.text));
        sticker.resizeText();
        stickerView.addSticker(sticker);
        editText(sticker);
    }

    private void editText(TextSticker sticker) {
        // A fresh fragment for each edit carries the sticker's current settings in a TextInfo.
        textFragment = TextEditFragment.newInstance(new TextInfo(sticker));
        openPanel(ToolType.TEXT_TYPE, textFragment, false);
    }

    private TextSticker currentText() {
        Sticker sticker = stickerView.getCurrentSticker();
        // Null when no sticker is current or the current one is not text, so the text actions then
        // do nothing.
        return sticker instanceof TextSticker ? (TextSticker) sticker : null;
    }

    /**
     * Changes the current sticker if it is a text, then fits the text to its box again.
     */
    private void changeText(Consumer<TextSticker> change) {
        TextSticker sticker = currentText();
        if (sticker != null) {
            // Resizing after each change keeps the text inside its box, and invalidate redraws the
            // view.
            change.accept(sticker);
            sticker.resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Adds another text, as in the collage.
     */
    @Override
    public void onAddTextClick() {
        onTextSelected();
    }

    /**
     * The colour icon: the colour of the letters.
     */
    @Override
    public void onTextColorClick() {
        TextSticker sticker = currentText();
        if (sticker == null) {
            return;
        }
        // The lambda keeps the sticker that was current when the dialog opened. The fragment is
        // told the colour so its own swatch matches.
        pickColor(R.string.text_color, sticker.getTextColor(), color -> {
            sticker.setTextColor(color);
            stickerView.invalidate();
            textFragment.setTextColor(color);
        });
    }

    /**
     * The background colour icon: the colour of the text's box.
     */
    @Override
    public void onTextBackgroundColorClick() {
        TextSticker sticker = currentText();
        if (sticker == null) {
            return;
        }
        // Works like the letter colour but for the box; the fragment shows the new colour too.
        pickColor(R.string.text_background_color, sticker.getTextBackgroundColor(), color -> {
            sticker.setTextBackgroundColor(color);
            stickerView.invalidate();
            textFragment.setBackgroundColor(color);
        });
    }

    /**
     * Picks a font from the fonts in the "font" asset folder.
     */
    @Override
    public void onFontClick() {
        // The dialog is not shown without a current text sticker or a font list.
        String[] fontFiles = StickerCatalog.listFontNames();
        if (currentText() == null || fontFiles == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        List<Typeface> typefaces = new ArrayList<>();
        for (String fontFile : fontFiles) {
            // Each label is the file name without its extension. Every font is loaded before the
            // dialog opens.
            names.add(fontFile.substring(0, fontFile.lastIndexOf('.')));
            typefaces.add(Typeface.createFromAsset(getAssets(), "font/" + fontFile));
        }
        FontPickerDialog fontPicker = new FontPickerDialog(this);
        fontPicker.setFonts(names, typefaces)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Typeface typeface = fontPicker.getSelectedTypeface();
                    // Cancel, or OK with nothing chosen, leaves the text as it was.
                    if (typeface != null) {
                        changeText(sticker -> sticker.setTypeface(typeface));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        fontPicker.create().show();
    }

    @Override
    public void onUnderlineToggled() {
        // XOR toggles the flag, so a second tap removes what the first one added.
        changeText(sticker -> sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG));
    }

    @Override
    public void onBoldToggled() {
        changeText(sticker -> sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG));
    }

    @Override
    public void onStrikeThroughToggled() {
        changeText(sticker -> sticker.setPaintFlags(sticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG));
    }

    @Override
    public void onItalicToggled() {
        // XOR on the style flips italic and keeps bold: BOLD_ITALIC becomes BOLD, and NORMAL
        // becomes ITALIC.
        changeText(sticker -> sticker.setTypefaceStyle(sticker.getTypefaceStyle() ^ Typeface.ITALIC));
    }

    @Override
    public void onTextChanged(String text) {
        // The sticker's text is replaced and then refitted to its box.
        changeText(sticker -> sticker.setText(text));
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        changeText(sticker -> sticker.setTextAlign(alignment));
    }

    private void pickColor(int title, int initialColor, IntConsumer onPicked) {
        // Shared by the background colour and text colour tools; onPicked runs only on OK.
        ColorPickerDialogBuilder.with(this)
                .setTitle(title)
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, (dialog, color, allColors) -> onPicked.accept(color))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void onCardSelected(CardView card) {
        // While a panel works on the selected card, touching another card only moves it.
        if (toolType.isSameType(ToolType.UNKNOWN) || toolType.isSameType(ToolType.TOOLS_TYPE)) {
            // This is the index into the three lists. cards.indexOf finds it because each card
            // reference is stored exactly once.
            selectedCard = cards.indexOf(card);
        }
    }

    @Override
    public void onCardClicked(CardView card) {
        if (toolType.isSameType(ToolType.UNKNOWN)) {
            // The card tools open only when no panel is open, so a click while another tool is in
            // use does nothing.
            openPanel(ToolType.TOOLS_TYPE, DetailToolsFragment.newInstance(), false);
        }
    }

    @Override
    public void onEmptySpaceTapped() {
    }

    @Override
    public void onChangePhotoSelected() {
        changePhotoLauncher.launch(requestConfig);
    }

    private void onPhotoChanged(Uri uri) {
        if (uri != null) {
            // Replaces the card at selectedCard once the result arrives.
            replacePhoto(selectedCard, uri);
        }
    }

    @Override
    public void onToTopSelected() {
        // Only the drawing order changes. The lists keep their order, so the indexes stay valid.
        cards.get(selectedCard).bringToFront();
    }

    @Override
    public void onEffectSelected() {
        // EffectActivity receives the card's source URI with read access granted, not the photo as
        // edited here. Its result therefore replaces any flips or filters made on this screen.
        effectLauncher.launch(new Intent(this, EffectActivity.class)
                .setData(uris.get(selectedCard))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private void onEffectResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // EffectActivity returns the file URI of its PNG under "effect_file".
            replacePhoto(selectedCard, result.getData().getParcelableExtra("effect_file"));
        }
    }

    @Override
    public void onCropSelected() {
        // Follows the same flow as the effect: the source URI goes out, and the result URI
        // replaces the photo.
        cropLauncher.launch(new Intent(this, CropImageActivity.class)
                .setData(uris.get(selectedCard))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // The cropped image comes back as the result intent's data.
            replacePhoto(selectedCard, result.getData().getData());
        }
    }

    @Override
    public void onFlipHorSelected() {
        // The flipped photo replaces the stored one, so a later filter session starts from it.
        photos.set(selectedCard, BitmapFilters.flipHorizontal(photos.get(selectedCard)));
        showCard(selectedCard);
    }

    @Override
    public void onFlipVerSelected() {
        photos.set(selectedCard, BitmapFilters.flipVertical(photos.get(selectedCard)));
        showCard(selectedCard);
    }

    // DetailToolsFragment hides zoom and rotate: cards are scaled and turned by touch.
    @Override
    public void onZoomInSelected() {
    }

    @Override
    public void onZoomOutSelected() {
    }

    @Override
    public void onRotateSelected() {
    }

    private void save() {
        // The current sticker's frame and icons are not part of the picture.
        stickerView.clearCurrentSticker();
        SaveCallback callback = new SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                // Only a successful save clears hasChanges. This screen stays open beneath
                // ShareActivity.
                hasChanges = false;
                startActivity(new Intent(FreeStyleActivity.this, ShareActivity.class)
                        .setData(uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }

            @Override
            public void onSaveFailed() {
                Toast.makeText(FreeStyleActivity.this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // From Android 10 the canvas goes to Pictures/CutPaste through MediaStore, before that to
        // a JPEG file in the same folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Quality 100 is the highest compression quality.
            ImageFileHelper.saveViewToMediaStore(getContentResolver(), canvas, 100, callback);
        } else {
            ImageFileHelper.saveViewAsJpeg(canvas, ImageFileHelper.createOutputImagePath(), 100, callback);
        }
    }

    private void leave() {
        // Temp files are cleared in the background, so finishing is not held up.
        ImageFileHelper.clearTempFilesAsync(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_free_style, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home takes the same path as back: it closes an open panel or asks about unsaved
            // work.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (item.getItemId() == R.id.action_save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar takes the top inset, so its colour runs under the status bar.
     */
    @Override
    public void handleInsets(View view, Insets insets) {
        view.setPadding(insets.left, 0, insets.right, insets.bottom);
        // The sides and bottom insets pad the whole screen; the top inset pads only the toolbar.
        toolbar.setPadding(0, insets.top, 0, 0);
    }

    /**
     * Shows a download in the loading dialog and runs onDone once the file is there.
     */
    private class Download implements DownloadProgress.DownloadCallback {
        /**
         * thumbnail is the URL shown in the dialog; onDone runs only after a success.
         */
        private final String thumbnail;
        private final Runnable onDone;

        Download(String thumbnail, Runnable onDone) {
            this.thumbnail = thumbnail;
            this.onDone = onDone;
        }

        @Override
        public void onStart() {
            // Each download gets a new dialog, kept in the shared field so onProgress and the
            // result methods can reach it.
            loadingDialog = new LoadingDialog(FreeStyleActivity.this);
            loadingDialog.show();
            loadingDialog.loadImageUrl(thumbnail);
            loadingDialog.showProcessing();
        }

        @Override
        public void onProgress(int progress) {
            loadingDialog.setProgress(progress);
        }

        @Override
        public void onSuccess() {
            loadingDialog.showSuccess();
            // onDone runs after the success state is shown, so the item is applied once its file
            // exists.
            onDone.run();
        }

        @Override
        public void onFailure(boolean showError, String message) {
            if (showError) {
                // The toast shows only when the helper asks for it; the dialog shows failure
                // either way.
                Toast.makeText(FreeStyleActivity.this, R.string.free_download_failed, Toast.LENGTH_SHORT).show();
            }
            loadingDialog.showFailure();
        }
    }
}
