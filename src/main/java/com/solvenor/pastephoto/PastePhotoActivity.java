/*
 * Builds a pasted picture on a square canvas. Cut-outs and downloaded stickers become bitmap
 * stickers on stickerView, and typed words become text stickers there; backgroundView gets a solid
 * color, a picked image, an asset or a downloaded background. Tool strip callbacks either switch
 * the panel area through showPanel, which keeps each panel fragment alive and only hides or shows
 * it, or start the text and save flows. Panel fragments call back through the listener interfaces
 * this activity implements, and onCountrySelected keeps currentCategory so background clicks look
 * in the right category folder. Saving captures canvasView, writes it through ImageStorage, opens
 * the preview and finishes with RESULT_OK.
 */
package com.solvenor.pastephoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageSaveCallback;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.PreviewImageActivity;
import com.solvenor.catcamera.utils.DownloadProgress;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.pastephoto.adapters.BackgroundAdapter;
import com.solvenor.pastephoto.adapters.ImageUriAdapter;
import com.solvenor.pastephoto.common.BaseActivity;
import com.solvenor.pastephoto.fragments.BackgroundsFragment;
import com.solvenor.pastephoto.fragments.ColorFragment;
import com.solvenor.pastephoto.fragments.CutImagesFragment;
import com.solvenor.pastephoto.fragments.StickerFragment;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.utils.ResourceDownloader;
import com.solvenor.pastephoto.views.FilterLoadingDialog;
import com.solvenor.pastephoto.views.FontPickerDialog;
import com.solvenor.pastephoto.views.ImageToolsView;
import com.solvenor.pastephoto.views.PasteToolsView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pastes saved cut-outs, stickers and text onto a background on a square canvas, and saves the
 * canvas as a _Paste_ image. The tool strip's items one, three, four and five show the cut-outs,
 * backgrounds, stickers and sticker tools panels; item two adds text and item six saves.
 */
public class PastePhotoActivity extends BaseActivity implements ImageUriAdapter.OnUriClickListener,
        ColorFragment.EditCallback, BackgroundAdapter.OnBackgroundClickListener,
        StickerFragment.StickerSelectListener, PasteToolsView.OnPasteToolsClickListener,
        ImageToolsView.OnImageToolClickListener, StickerView.OnStickerOperationListener {

    /**
     * These strings are also the fragment tags: showPanel compares them with each fragment's tag
     * and finds kept fragments by them, and newPanel maps them to fragment classes.
     */
    private static final String PANEL_CUT_IMAGES = "cut_images";
    private static final String PANEL_BACKGROUNDS = "backgrounds";
    private static final String PANEL_STICKERS = "stickers";
    /** Not a fragment: the ImageToolsView in the panel area. */
    private static final String PANEL_TOOLS = "tools";

    /**
     * Captured whole into the saved bitmap, so what it draws at save time is exactly what gets
     * saved.
     */
    private View canvasView;
    /**
     * Shows either a Glide load or a ColorDrawable; onColorChanged clears Glide first so a pending
     * load cannot replace the color afterwards.
     */
    private ImageView backgroundView;
    private StickerView stickerView;
    private ImageToolsView imageToolsView;
    /**
     * One dialog reused by every background download; onStart resets its progress so an earlier
     * download's value is not shown.
     */
    private FilterLoadingDialog loadingDialog;
    /** The background tab last reported by ColorFragment; its first tab is "Local". */
    private String currentCategory = "Local";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste_photo);
        canvasView = findViewById(R.id.paste_canvas);
        backgroundView = findViewById(R.id.paste_background);
        stickerView = findViewById(R.id.paste_sticker_view);
        // The activity listens to sticker operations, the sticker tools and the tool strip, so all
        // user input comes back to the callbacks below.
        stickerView.setOnStickerOperationListener(this);
        imageToolsView = findViewById(R.id.paste_image_tools);
        imageToolsView.setOnImageToolClickListener(this);
        PasteToolsView pasteToolsView = findViewById(R.id.paste_tools);
        pasteToolsView.setOnPasteToolsClickListener(this);
        loadingDialog = new FilterLoadingDialog(this);
        // A plain exit is not a cancel: MainActivity reopens the cut flow on RESULT_CANCELED,
        // which only the cut-outs panel's empty alert asks for.
        setResult(RESULT_OK);
        // Only on a fresh start: after recreation the fragment manager restores the panel
        // fragments itself, and adding one again would give two fragments under the same tag.
        if (savedInstanceState == null) {
            showPanel(PANEL_CUT_IMAGES);
        }
    }

    /**
     * Shows one panel and hides the others; a panel's fragment is added the first time it is
     * shown and kept afterwards.
     */
    private void showPanel(String panel) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every fragment whose tag differs from the wanted panel, so at most one panel
        // fragment stays visible.
        for (Fragment fragment : manager.getFragments()) {
            if (!panel.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(panel);
        if (fragment != null) {
            transaction.show(fragment);
        } else if (!PANEL_TOOLS.equals(panel)) {
            transaction.add(R.id.paste_panel_container, newPanel(panel), panel);
        }
        transaction.commit();
        // Example: showPanel("tools") hides the cut-outs fragment, adds nothing and shows the
        // tools view; a later first showPanel("stickers") adds a StickerFragment, hides the rest
        // and hides the tools view again.
        imageToolsView.setVisibility(PANEL_TOOLS.equals(panel) ? View.VISIBLE : View.GONE);
    }

    /**
     * The default branch serves PANEL_CUT_IMAGES; PANEL_TOOLS never reaches here because showPanel
     * skips adding a fragment for it.
     */
    private static Fragment newPanel(String panel) {
        switch (panel) {
            case PANEL_BACKGROUNDS:
                return ColorFragment.newInstance();
            case PANEL_STICKERS:
                return StickerFragment.newInstance();
            default:
                return CutImagesFragment.newInstance();
        }
    }

    private void addBitmapSticker(Bitmap bitmap) {
        // BitmapFactory returns null for data it cannot decode, so an unreadable image adds
        // nothing and shows no message.
        if (bitmap != null) {
            stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
        }
    }

    private void setBackgroundImage(Object model) {
        // Glide takes both model forms passed here: a Uri for picked and asset images, a File for
        // downloaded ones.
        Glide.with(this).load(model).into(backgroundView);
    }

    // Cut-outs panel

    @Override
    public void onUriClick(Uri uri) {
        if (uri == null) {
            return;
        }
        // Try-with-resources closes the stream; a uri that cannot be opened throws an IOException
        // and shows the toast, while readable but undecodable data is skipped quietly.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            addBitmapSticker(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // Backgrounds panel

    @Override
    public void onColorChanged(String color) {
        Glide.with(this).clear(backgroundView);
        // The string must be one Color.parseColor accepts, such as "#RRGGBB"; any other throws
        // IllegalArgumentException from that call.
        backgroundView.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        setBackgroundImage(imageUri);
    }

    @Override
    public void onCountrySelected(String name) {
        // Read by onBackgroundClick, so a click looks for and downloads files under the last
        // reported tab.
        currentCategory = name;
    }

    @Override
    public void onBackgroundClick(int position, Background background) {
        if (background == null) {
            return;
        }
        // Sources are tried in order: assets, a file with the background's name directly in the
        // files folder, the category folder, then a download. Example: tab "X" and name "b.png"
        // check files/b.png, then files/X/b.png, else download into X/b.png.
        if (background.isFromAssets()) {
            setBackgroundImage(Uri.parse("file:///android_asset/Background/" + background.getName()));
        } else if (ResourceDownloader.isBackgroundDownloaded(this, background)) {
            setBackgroundImage(ResourceDownloader.getBackgroundFile(this, background));
        } else if (ResourceDownloader.isFileDownloaded(this, currentCategory, background.getName())) {
            setBackgroundImage(ResourceDownloader.getFile(this, currentCategory, background.getName()));
        } else {
            downloadBackground(currentCategory, position, background);
        }
    }

    /**
     * Category and position arrive as parameters, so success refreshes the thumbnail of the tab
     * the click came from even if currentCategory changes during the download.
     */
    private void downloadBackground(String category, int position, Background background) {
        ResourceDownloader.downloadBackground(this, category, background, new DownloadProgress.DownloadCallback() {
            @Override
            public void onStart() {
                loadingDialog.show();
                loadingDialog.loadImage(background.getThumb());
                loadingDialog.resetProgress();
            }

            @Override
            public void onProgress(int progress) {
                loadingDialog.updateProgress(progress);
            }

            @Override
            public void onSuccess() {
                loadingDialog.showSuccessState();
                // Loads from getFile with the same category and name that downloadBackground wrote
                // to.
                setBackgroundImage(ResourceDownloader.getFile(PastePhotoActivity.this, category, background.getName()));
                // Unlocks the thumbnail, as the stickers panel does for a downloaded sticker.
                for (Fragment page : getSupportFragmentManager().findFragmentByTag(PANEL_BACKGROUNDS).getChildFragmentManager().getFragments()) {
                    ((BackgroundsFragment) page).refreshItem(category, position);
                }
            }

            @Override
            public void onFailure(boolean showError, String message) {
                // The background stays as it was; only the dialog changes to its error state.
                loadingDialog.showErrorState();
            }
        });
    }

    // Stickers panel

    @Override
    public void onStickerSelected(StickerIcon icon) {
        // Only a sticker already in the files folder is added; when the file is absent this does
        // nothing.
        File file = ResourceDownloader.getStickerFile(this, icon);
        if (file.exists()) {
            addBitmapSticker(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    // Tool strip

    @Override
    public void onItemOneSelected() {
        showPanel(PANEL_CUT_IMAGES);
    }

    @Override
    public void onItemTwoSelected() {
        addText();
    }

    @Override
    public void onItemThreeSelected() {
        showPanel(PANEL_BACKGROUNDS);
    }

    @Override
    public void onItemFourSelected() {
        showPanel(PANEL_STICKERS);
    }

    @Override
    public void onItemFiveSelected() {
        showPanel(PANEL_TOOLS);
    }

    @Override
    public void onItemSixSelected() {
        save();
    }

    /**
     * Asks for the words, then picks a font from assets/font/ and adds a text sticker of those
     * words in it (the default font when none is picked).
     */
    private void addText() {
        // Prefilled with the default text and fully selected, so typing replaces it at once.
        EditText input = new EditText(this);
        input.setText(R.string.paste_default_text);
        input.selectAll();
        // Cancel closes with nothing added; OK passes the current text, even an empty one, on to
        // the font picker.
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_hint)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> pickFont(input.getText().toString()))
                .show();
    }

    private void pickFont(String text) {
        List<String> names = new ArrayList<>();
        List<Typeface> typefaces = new ArrayList<>();
        try {
            // Names and typefaces are added in the same step, so index i of one matches index i of
            // the other. Example: "A.ttf" is listed as "A" and loaded from "font/A.ttf".
            for (String file : getAssets().list("font")) {
                names.add(file.substring(0, file.lastIndexOf('.')));
                typefaces.add(Typeface.createFromAsset(getAssets(), "font/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FontPickerDialog fontPicker = new FontPickerDialog(this);
        fontPicker.setFonts(names, typefaces)
                .setTitle(R.string.paste_font)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> addTextSticker(text, fontPicker.getSelectedTypeface()));
        // OK reads the picker's selection when clicked, so the typeface passed on is whatever is
        // chosen at that moment.
        fontPicker.create().show();
    }

    private void addTextSticker(String text, Typeface typeface) {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(text);
        // A null typeface keeps TextSticker's own font.
        if (typeface != null) {
            sticker.setTypeface(typeface);
        }
        // Runs after text and typeface are set, since both change the size the text needs.
        sticker.resizeText();
        stickerView.addSticker(sticker);
    }

    /**
     * Saves the canvas without the selection handles, then opens the new image in the preview.
     */
    private void save() {
        stickerView.clearCurrentSticker();
        Bitmap bitmap = ImageFileHelper.captureView(canvasView);
        ImageSaveCallback callback = new ImageSaveCallback() {
            @Override
            public void onSuccess(Uri uri) {
                // The preview starts with from_key set to "from_camera"; finishing then hands
                // RESULT_OK back to the caller.
                startActivity(new Intent(PastePhotoActivity.this, PreviewImageActivity.class).putExtra("from_key", "from_camera"));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
                // On failure the activity stays open with the canvas unchanged, so saving can be
                // tried again.
                Toast.makeText(PastePhotoActivity.this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // Android 10 and later save through the content resolver with savePasteToGallery; older
        // versions write to the file path from newPastePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageStorage.savePasteToGallery(getContentResolver(), bitmap, callback);
        } else {
            ImageStorage.saveToFile(ImageStorage.newPastePath(), bitmap, callback);
        }
    }

    // Sticker tools: flip, delete and done act on the selected sticker.

    @Override
    public void onFirstToolClick() {
        // Flip and delete act only when a sticker is selected; with none selected they do nothing.
        if (stickerView.getCurrentSticker() != null) {
            stickerView.flipCurrentSticker();
        }
    }

    @Override
    public void onSecondToolClick() {
        if (stickerView.getCurrentSticker() != null) {
            stickerView.removeCurrentSticker();
        }
    }

    @Override
    public void onThirdToolClick() {
        // Only deselects; the sticker itself stays on the canvas.
        stickerView.clearCurrentSticker();
    }
}
