/*
 * Lists the app's saved images that are not cut-outs in a three-column grid and opens one for
 * preview when tapped. loadImages empties the items list given to ImageAdapter, shows the spinner,
 * and refills the list on a worker thread. On Android 10 and later it queries MediaStore under the
 * CutPaste pictures path. On older versions it lists the save directory newest first. Names
 * containing "_Cut_" are dropped in both cases, and the adapter is notified on the UI thread. A
 * preview returning RESULT_OK reloads the list, and back or Home shows an interstitial before
 * finishing.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenix.tormezo.AdManager;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;

import com.cut.paste.background.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListImageActivity extends BaseActivity implements ImageAdapter.ItemClickListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    /**
     * Handed to ImageAdapter in onCreate and never reassigned; each load clears it and then
     * refills it in place.
     */
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Created at construction time so registration happens before the activity starts, as the API
     * requires; results go to handleResult.
     */
    private ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleResult
    );
    private static final int SPAN_COUNT = 3;

    /**
     * Requires progressBar, recyclerView and adapter to be assigned first, because showLoading and
     * the final UI step use them.
     */
    private void loadImages() {
        items.clear();
        showLoading();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Android 10+ reads from MediaStore, older versions scan the save folder directly
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<MediaItem> newItems = new ArrayList<>();
                    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
                    // Matches every image whose relative path starts with "Pictures/CutPaste";
                    // cut-outs are filtered out in Java below, not in the query.
                    String selection = MediaStore.Images.Media.RELATIVE_PATH + " like ?";
                    String[] selectionArgs = new String[]{Environment.DIRECTORY_PICTURES + File.separator + "CutPaste%"};
                    // Ascending by modification time; the loop reads from the last row back to
                    // show the newest first.
                    String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                    if (cursor != null){
                        // An empty cursor makes moveToLast false and skips the loop. With 2 rows,
                        // positions 1 and 0 are read, and the step to -1 stops it.
                        if  (cursor.moveToLast()){
                            do {
                                long id =   cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                                String name =   cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                                // A plain substring test: "photo.png" is kept, while
                                // "img_Cut_1.png" is skipped but still stepped past.
                                if (!name.contains("_Cut_")) {
                                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                    MediaItem mediaItem = new MediaItem(name, contentUri);
                                    newItems.add(mediaItem);
                                }
                                cursor.moveToPrevious();
                            } while (!cursor.isBeforeFirst());
                        }
                        // Closed only when the query returned a cursor; a null result adds
                        // nothing.
                        cursor.close();
                    }
                    items.addAll(newItems);

                } else {
                    // saveDirectory is set up lazily when it has not been initialised yet.
                    if (ImageStorage.saveDirectory == null) {
                        // The getPath call below relies on this leaving saveDirectory non-null.
                        ImageStorage.ensureSaveDirectory();
                    }
                    String path = ImageStorage.saveDirectory.getPath();
                    File dir = new File(path);
                    // A missing path, or a plain file at that path, ends the load early with the
                    // list already cleared and the adapter not notified.
                    if (!dir.exists() || dir.isFile()) {
                        runOnUiThread(() -> showContent());
                        return;
                    }
                    File[] files = dir.listFiles();
                    // A null from listFiles, as on an I/O error, is handled as an empty folder.
                    List<File> fileList = files == null ? new ArrayList<>() : Arrays.asList(files);
                    if (!fileList.isEmpty()) {
                        // o2 is compared before o1, giving descending order: a file modified at
                        // 300 precedes one at 150.
                        Collections.sort(fileList, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
                    }
                    for (int i = 0; i < fileList.size(); i++) {
                        File f = fileList.get(i);
                        if (f.exists()) {
                            String filePath = f.getPath();
                            // Tests the whole path, so the substring is checked against directory
                            // names too.
                            if (!filePath.contains("_Cut_")) {
                                MediaItem mediaItem = new MediaItem(f.getName(), Uri.fromFile(f));
                                items.add(mediaItem);
                            }
                        }

                    }
                }
                // The adapter refresh and the visibility swap must run on the main thread.
                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    showContent();
                });
            }
        };
        thread.start();

    }
    private void handleResult(ActivityResult result) {
        // Only an OK result rescans; backing out of the preview otherwise leaves the grid
        // unchanged.
        if (result.getResultCode() == RESULT_OK) {
            loadImages();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.img);
        }
    }
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(MediaItem item) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        // Sends the display name rather than the URI, plus a "from_list" marker for the preview
        // screen.
        intent.putExtra("from_key", "from_list");
        intent.putExtra("PREVIEW_IMAGE_NAME", item.name);
        activityLauncher.launch(intent);
    }

    @Override
    public void handleInsets(View v, Insets systemBarsInsets) {
        // The root takes the side and bottom insets while the toolbar takes the top one, keeping
        // it clear of the status bar.
        v.setPadding(systemBarsInsets.left,0,systemBarsInsets.right,systemBarsInsets.bottom);
        findViewById(R.id.toolbar).setPadding(0,systemBarsInsets.top,0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);
        setupToolbar();
        progressBar = findViewById(R.id.progress_listImage);
        recyclerView = findViewById(R.id.rv_list);
        adapter = new ImageAdapter(this,items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this,SPAN_COUNT));
        // Called last in setup because it needs the views and adapter assigned just above.
        loadImages();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            private void closeScreen(){
                ListImageActivity.this.finish();
            }
            @Override
            public void handleOnBackPressed() {
                // finish happens only inside the callback passed to showInterstitialAd.
                AdManager.getInstance().showInterstitialAd(ListImageActivity.this, () -> closeScreen());
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the Up arrow through the back dispatcher so it gets the same
        // interstitial-then-finish handling as the back key.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed(); // Gọi luôn hành vi trả về
        }
        return super.onOptionsItemSelected(item);
    }


}
