/*
 * Lists images the app saved earlier from cut-outs in a horizontal strip, newest first, and passes
 * taps to the host through ImageUriAdapter's listener. Loading runs on a worker thread. On Android
 * Q and later it queries MediaStore for matching names under Pictures/CutPaste; on older versions
 * it scans ImageStorage.saveDirectory for matching file paths. The resulting Uris reach the
 * adapter on the UI thread. When none are found, a non-cancelable alert is shown whose OK button
 * finishes the host activity with RESULT_CANCELED.
 */
package com.solvenor.pastephoto.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.samplestickerapp.stickermaker.erase.erase.ImageStorage;
import com.solvenor.pastephoto.adapters.ImageUriAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.AppResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CutImagesFragment extends BaseFragment {
    private ImageUriAdapter adapter;
    private ImageUriAdapter.OnUriClickListener listener;

    private void loadCutImages() {
        new Thread() {
            @Override
            public void run() {
                List<Uri> imageUris = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // In SQL LIKE an underscore matches any single character and % any run, so
                    // "_Cut_%" matches names with "Cut" as the second to fourth characters
                    // followed by at least one more character.
                    String selection = MediaStore.Images.Media.DISPLAY_NAME + " like ? and " + MediaStore.Images.Media.RELATIVE_PATH + " like ?";
                    String[] selectionArgs = new String[]{
                            "_Cut_%",
                            Environment.DIRECTORY_PICTURES + File.separator + "CutPaste" + "%"
                    };
                    String[] projection = new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.RELATIVE_PATH

                    };
                    // Ascending by modification date, which is why the loop below reads from the
                    // last row.
                    String sortBy = MediaStore.Images.Media.DATE_MODIFIED;
                    if (getContext() != null && getContext().getContentResolver() != null) {
                        // A null cursor leaves the list empty, which later brings up the empty
                        // alert.
                        Cursor cursor = getContext().getContentResolver().query(
                                MediaStore.Images.Media.getContentUri("external_primary"),
                                projection,
                                selection,
                                selectionArgs,
                                sortBy
                        );

                        if (cursor != null) {
                            // Walk from the newest entry backwards
                            if (cursor.moveToLast()) {
                                do {
                                    // Each MediaStore _ID is turned into a content Uri that the
                                    // adapter can load without a file path.
                                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                    imageUris.add(uri);
                                    // Stepping back from the first row puts the cursor before the
                                    // first, which ends the loop; an empty result fails moveToLast
                                    // and skips the loop.
                                    cursor.moveToPrevious();
                                } while (!cursor.isBeforeFirst());
                            }
                            cursor.close();

                        }
                    } else {
                        // Without a context or resolver nothing is posted to the UI, so neither
                        // the list nor the alert appears.
                        return;
                    }

                } else {
                    // The folder is prepared before the static saveDirectory field is read; the
                    // null check below covers the case where it is still null.
                    ImageStorage.ensureSaveDirectory();
                    File saveFolder = ImageStorage.saveDirectory;
                    if (saveFolder != null && !saveFolder.isFile()) {
                        if (saveFolder.exists()) {
                            // get all file what you want
                            File[] files = saveFolder.listFiles();
                            // An empty or unlistable folder raises the alert here, and the size
                            // check below then stops before updateImages.
                            if ((files == null || files.length <= 0) && isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(() ->
                                        notifyEmpty()
                                );
                            }
                            List<File> list = files == null ? new ArrayList<>() : Arrays.asList(files);
                            if (list.size() == 0) {
                                // Returning here also skips the second alert that updateImages
                                // would raise for an empty list.
                                return;
                            }
                            // Arrays.asList is backed by the files array, so sorting the list
                            // reorders files too and the loop below sees the newest files first.
                            Collections.sort(list, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    return Long.compare(o2.lastModified(), o1.lastModified());
                                }
                            });
                            for (File file : files) {
                                if (file != null && file.isFile() && file.exists()) {
                                    // Only regular files whose path contains "_Cut_" or "_PNG" are
                                    // kept; if none match, the empty list leads to the alert.
                                    if (file.getPath().contains("_Cut_") || file.getPath().contains("_PNG")) {
                                        imageUris.add(Uri.fromFile(file));
                                    }
                                }
                            }
                        }
                    }

                }

                // The fragment may have been detached while loading, so results are posted only
                // while it is still added.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> updateImages(imageUris));
                }
                interrupt();
            }


            // Runs on the UI thread through runOnUiThread, where the adapter and dialog can be
            // touched.
            private void updateImages(List<Uri> imageUris) {
                if (imageUris.size() > 0) {
                    adapter.setItems(imageUris);
                } else {
                    showEmptyAlert();
                }
            }

            private void notifyEmpty() {
                showEmptyAlert();
            }

        }.start();
    }

    /**
     * Show empty photo alert
     */
    private void showEmptyAlert() {
        // Not cancelable, so the only way out is OK, which closes the host activity through
        // onAlertOk.
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(getString(AppResources.string.emptyAlertMessage))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> onAlertOk(dialogInterface, i))
                    .show();
        }
    }

    private void onAlertOk(DialogInterface dialogInterface, int i) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    public CutImagesFragment() {
    }


    public static CutImagesFragment newInstance() {
        return new CutImagesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the adapter gets null in onViewCreated.
        if (context instanceof ImageUriAdapter.OnUriClickListener) {
            this.listener = (ImageUriAdapter.OnUriClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragmentCutImages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView cutImagesList = view.findViewById(AppResources.id.cutImagesList);
        // The adapter is created before loadCutImages starts, because updateImages uses it.
        this.adapter = new ImageUriAdapter(view.getContext());
        adapter.setOnUriClickListener(listener);
        cutImagesList.setAdapter(adapter);
        cutImagesList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        loadCutImages();
    }
}
