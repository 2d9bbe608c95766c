/*
 * Shows the app's saved images in a swipeable pager, newest first. The user can delete, share, set
 * as wallpaper, open in the eraser or inspect the current image. onCreate binds the views and an
 * adapter over the images list. loadImagesAsync then fills that list on a worker thread and
 * updates the views on the UI thread. On Android 10 and later it reads through MediaStore, and
 * before that it lists the save folder. Every action uses the pager's current position as its
 * index into the same list.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.Manifest;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;
import com.solvenor.catcamera.utils.UriPathResolver;

import com.cut.paste.background.changer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PreviewImageActivity";

    /**
     * The loader thread clears and refills this list, and the UI removes deleted items from it.
     * The pager position indexes into it.
     */
    private final List<MediaItem> images = new ArrayList<>();
    private ViewPager viewPager;
    private ImageView btnDelete;
    private ImageView btnShare;
    private ImageView btnOption;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private ImagePagerAdapter adapter;
    /**
     * Launch mode from the intent. It picks which image opens first and where back navigation
     * goes.
     */
    private String fromKey;
    /**
     * Name of the image to open on. loadImages stores its index in previewPosition, which
     * otherwise keeps its previous value, initially 0.
     */
    private String previewImageName;
    private int previewPosition;

    /**
     * Request code for the system delete confirmation. onActivityResult matches it to retry the
     * delete.
     */
    public static final int REQUEST_CODE_DELETE = 1021;
    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires. The granted flag is passed to onWallpaperPermissionResult.
     */
    private final ActivityResultLauncher<String> wallpaperPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onWallpaperPermissionResult(result));

    /**
     * Deletes the image at the current pager position, removes it from the list and refreshes the
     * pager. On Android 10 and later, deleting media the app does not own throws
     * RecoverableSecurityException. Its intent asks the user, and a confirmed result re-enters
     * this method through onActivityResult. Any other security error shows the error toast and
     * leaves the list unchanged.
     */
    private void deleteCurrentImage() {
        int currentItem = viewPager.getCurrentItem();
        // Returns when the pager position is not inside the list, for example while it is still
        // empty.
        if (images == null || images.size() <= currentItem) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                getContentResolver().delete(images.get(viewPager.getCurrentItem()).uri, null, null);
                images.remove(currentItem);
                adapter.notifyDataSetChanged();
                finishIfEmpty();
                return;
            } catch (SecurityException securityException) {
                // The user has to confirm deleting media the app does not own
                if (!(securityException instanceof RecoverableSecurityException)) {
                    Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    startIntentSenderForResult(intentSender, REQUEST_CODE_DELETE, null, 0, 0, 0, null);
                    return;
                } catch (IntentSender.SendIntentException ignored) {
                    return;
                }
            }
        }
        // Below API 29 the file is deleted directly. If it no longer exists on disk or the delete
        // fails, nothing is removed and no toast is shown.
        File file = new File(UriPathResolver.getPath(this, images.get(viewPager.getCurrentItem()).uri));
        if (file.exists() && file.delete()) {
            // Asks the media scanner to update its record of the removed file.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            images.remove(currentItem);
            adapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    /**
     * Shows the deleted toast after each successful delete. When that delete removed the last
     * image, it returns RESULT_OK to the caller and closes.
     */
    private void finishIfEmpty() {
        Toast.makeText(this, getString(R.string.image_deleted), Toast.LENGTH_SHORT).show();

        if (images.size() == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Rebuilds images from storage, newest first, and records previewPosition. It runs on the
     * loader thread, not the UI thread.
     */
    private void loadImages() {
        images.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<MediaItem> list = new ArrayList<>();
            String[] projection = {"_id", "_display_name"};
            // Selects images whose relative path under Pictures matches the LIKE prefix in the
            // argument, sorted by date_modified ascending. Walking the cursor from last to first
            // below turns that order into newest first.
            Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "relative_path like ?", new String[]{Environment.DIRECTORY_PICTURES + File.separator + "CutPaste%"}, "date_modified");
            // A null cursor leaves the list empty, since it was already cleared.
            if (query == null) {
                return;
            }
            int i = 0;
            if (query.moveToLast()) {
                do {
                    long id = query.getLong(query.getColumnIndexOrThrow(projection[0]));
                    String displayName = query.getString(query.getColumnIndexOrThrow(projection[1]));
                    // Names on the other side of the "_Cut_" split are skipped, and so is their
                    // index, so previewPosition always matches a position in the list.
                    if (displayName.contains("_Cut_") == showsCutOuts()) {
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        list.add(new MediaItem(displayName, contentUri));
                        if (displayName.equals(previewImageName)) {
                            previewPosition = i;
                        }
                        i++;
                    }
                } while (query.moveToPrevious());
            }
            query.close();
            // Items are collected locally and added in one step after the cursor is closed.
            images.addAll(list);
            return;
        }
        // Below Android 10 the images are listed from ImageStorage.saveDirectory. Without that
        // directory the list stays empty.
        if (ImageStorage.saveDirectory == null) {
            return;
        }
        String path = ImageStorage.saveDirectory.getPath();
        File file = new File(path);
        // Only an existing directory is listed, and a null from listFiles is treated as no files.
        if (file.exists() && !file.isFile()) {
            File[] listed = file.listFiles();
            List<File> files = listed == null ? new ArrayList<>() : Arrays.asList(listed);
            if (files.size() > 0) {
                // Sorts newest first. For files modified at 100 and 200, compareByModified returns
                // Long.compare(200, 100) = 1, so the older file sorts after the newer one.
                Collections.sort(files, (file1, file2) -> {
                    return compareByModified(file1, file2);
                });
            }
            int position = 0;
            for (int index = 0; index < files.size(); index++) {
                File imageFile = files.get(index);
                // Here the _Cut_ test runs on the whole path, not just the name. position counts
                // only the kept files, so it matches their index in images.
                if (imageFile.exists() && imageFile.getPath().contains("_Cut_") == showsCutOuts()) {
                    MediaItem mediaItem = new MediaItem(imageFile.getName(), Uri.fromFile(imageFile));
                    images.add(mediaItem);
                    if (imageFile.getName().equals(previewImageName)) {
                        previewPosition = position;
                    }
                    position++;
                }
            }
        }
    }

    /**
     * A granted permission goes straight to setWallpaper, and a denied one shows the error toast.
     */
    private void onWallpaperPermissionResult(Boolean result) {
        if (result) {
            setWallpaper();
            return;
        }
        Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteCurrentImage();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shares the current image as image/jpeg through a chooser, with the app name as subject and
     * the share text. On Android 10 and later the MediaStore Uri is sent as it is. Earlier
     * versions convert the file to a FileProvider content Uri under the authority below, and
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. If no app resolves the
     * intent, nothing happens.
     */
    private void shareImage() {
        if (images.size() > viewPager.getCurrentItem()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, images.get(viewPager.getCurrentItem()).uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareText = getString(R.string.share_text) + "\n https://play.google.com/store/apps/details?id=com.cut.paste.background.changer";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                if (shareIntent.resolveActivity(this.getPackageManager()) != null) {
                    Intent chooseIntent = Intent.createChooser(shareIntent, "Share");
                    startActivity(chooseIntent);
                }
            } else {
                File imageFile = new File(UriPathResolver.getPath(this, images.get(viewPager.getCurrentItem()).uri));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(
                        this,
                        "com.cut.paste.background.changer.provider", imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareText = getString(R.string.share_text) + "\n https://play.google.com/store/apps/details?id=com.cut.paste.background.changer";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                if (shareIntent.resolveActivity(this.getPackageManager()) != null) {
                    Intent chooseIntent = Intent.createChooser(shareIntent, "Share");
                    startActivity(chooseIntent);
                }
            }
        }
    }

    /**
     * The dialog reads the Uri in its onCreate, so the Uri is set before show().
     */
    private void showInfoDialog() {
        ImageInfoDialog imageInfoDialog = new ImageInfoDialog(this);
        imageInfoDialog.setImageUri(images.get(viewPager.getCurrentItem()).uri);
        imageInfoDialog.show();
    }

    /**
     * Loads the current image as a bitmap with Glide and passes it to WallpaperManager once ready.
     * submit() starts the load without a view target, so the result arrives only through this
     * listener.
     */
    public void setWallpaper() {
        Glide.with(this).asBitmap().load(images.get(viewPager.getCurrentItem()).uri).addListener(new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException exc, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Toast.makeText(PreviewImageActivity.this, PreviewImageActivity.this.getString(R.string.error_message) + exc.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }

            private void showSavedToast() {
                Toast.makeText(PreviewImageActivity.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    WallpaperManager.getInstance(PreviewImageActivity.this.getApplicationContext()).setBitmap(resource);
                    runOnUiThread(() -> showSavedToast());
                } catch (IOException e) {
                    Toast.makeText(PreviewImageActivity.this, PreviewImageActivity.this.getString(R.string.error_message) + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the resource as handled by this listener. onLoadFailed
                // returns false, which lets Glide's own failure handling still run.
                return true;
            }
        }).submit();
    }

    private static int compareByModified(File file, File file2) {
        return Long.compare(file2.lastModified(), file.lastModified());
    }

    /**
     * Creations are the saved images without "_Cut_" in their name; PreviewCutOutActivity
     * overrides this to show the cut-outs instead.
     */
    protected boolean showsCutOuts() {
        return false;
    }

    /**
     * Hides the pager and the action buttons and shows the progress bar while loadImages runs on a
     * new thread. Afterwards the views are updated on the UI thread. shouldScrollToLast picks
     * between the newest page and previewPosition.
     */
    private void loadImagesAsync(boolean shouldScrollToLast) {
        viewPager.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnOption.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                loadImages();
                runOnUiThread(() -> updateUi(shouldScrollToLast));
            }

            private void updateUi(boolean shouldScrollToLast) {
                if (images.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();
                    if (shouldScrollToLast) {
                        // The list is newest first, so index 0 is the newest image.
                        viewPager.setCurrentItem(0);
                    } else {
                        // previewPosition is clamped to the last index. With 3 images and a
                        // previewPosition of 5, page 2 opens.
                        viewPager.setCurrentItem(Math.min(previewPosition, images.size() - 1));
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);
                    btnOption.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }
        }.start();
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.vpImagePreview);
        progressBar = findViewById(R.id.progressBar);
        btnDelete = findViewById(R.id.btnDelete);
        btnShare = findViewById(R.id.btnShare);
        btnOption = findViewById(R.id.btnOption);
        tvEmpty = findViewById(R.id.tvEmpty);
    }

    /**
     * The three ids are checked independently, and true is always returned, so every click counts
     * as handled. Edit opens EraserActivity with the current Uri as its data.
     */
    private boolean onPopupItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuInfo) {
            showInfoDialog();
        }
        if (itemId == R.id.menuEdit) {
            Intent intent = new Intent(PreviewImageActivity.this, EraserActivity.class);
            int pos = viewPager.getCurrentItem();
            intent.setData(images.get(pos).uri);
            startActivity(intent);
        }
        if (itemId == R.id.menuWallpaper) {
            // If SET_WALLPAPER is already granted, the wallpaper is set at once. Otherwise the
            // launcher asks and onWallpaperPermissionResult continues.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED) {
                setWallpaper();
            } else {
                wallpaperPermissionLauncher.launch(Manifest.permission.SET_WALLPAPER);
            }
        }
        return true;
    }

    private void showPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), this.btnOption);
        popupMenu.getMenuInflater().inflate(R.menu.options_preview_photo, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item ->
                onPopupItemSelected(item)
        );
        popupMenu.show();
    }

    private void setClickListeners() {
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnOption.setOnClickListener(this);
    }

    /**
     * The root view takes the left, right and bottom system insets as padding. The toolbar takes
     * the top inset, so it sits below the status bar.
     */
    @Override
    public void handleInsets(View view, Insets insets) {
        view.setPadding(insets.left, 0, insets.right, insets.bottom);
        findViewById(R.id.toolbar).setPadding(0, insets.top,0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelling the confirmation leaves the image in place.
        if (requestCode == REQUEST_CODE_DELETE && resultCode == RESULT_OK) {
            deleteCurrentImage();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnDelete) {
            // The negative button deletes, the positive one dismisses
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_confirmation)
                    .setNegativeButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .setPositiveButton(R.string.cancel, (dialog, which) -> onDeleteCancelled(dialog, which))
                    .setCancelable(false).show();
        } else if (id == R.id.btnShare) {
            shareImage();
        } else if (id == R.id.btnOption) {
            showPopupMenu();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_preview);

        setupToolbar();
        bindViews();
        setClickListeners();

        // The adapter gets the same images list that loadImages fills and deletes shrink, and
        // notifyDataSetChanged tells it of each change.
        adapter = new ImagePagerAdapter(this, images, showsCutOuts());
        viewPager.setAdapter(adapter);
        // "from_list" opens on the image named in PREVIEW_IMAGE_NAME, and "from_camera" opens on
        // the newest image. Any other value loads nothing.
        fromKey = getIntent().getStringExtra("from_key");
        if (fromKey.equals("from_list")) {
            previewImageName = getIntent().getStringExtra("PREVIEW_IMAGE_NAME");
            loadImagesAsync(false);
        } else if (fromKey.equals("from_camera")) {
            loadImagesAsync(true);
        }

        // Back from a camera launch opens ListImageActivity instead of returning. Any other launch
        // returns RESULT_OK to the caller.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fromKey.equals("from_camera")) {
                    startActivity(new Intent(PreviewImageActivity.this, ListImageActivity.class));
                    finish();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the back dispatcher, so it follows the same rule as
        // the back button.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
