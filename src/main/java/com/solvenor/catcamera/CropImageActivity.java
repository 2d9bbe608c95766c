/*
 * Loads the image from the launching intent's data Uri into a cropper view and lets the user
 * choose an aspect ratio from a horizontal list and a rectangle or oval shape. Done crops the
 * image and saves it as a PNG to a temp file, working off the main thread. Touches are blocked
 * from onCreate until the image load finishes. On success the result is RESULT_OK with the Uri and
 * a read grant. Back or any failure gives RESULT_CANCELED, and both paths finish the screen.
 * initAdapter must run before setupViews because setupViews attaches the adapter.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.solvenor.catcamera.adapter.cropper.AspectRatio;
import com.solvenor.catcamera.adapter.cropper.OnRatioSelectedListener;
import com.solvenor.catcamera.adapter.cropper.RatioAdapter;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.SaveCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, OnRatioSelectedListener {
    public final static String CROP_FILE_PATH = "crop_file_path";
    private final static String TAG = "com.solvenor.catcamera.CropImageActivity";
    private CropImageView cropView;
    private ImageView backButton, doneButton;
    private RecyclerView aspectRatioList;
    private RatioAdapter cropperAdapter;
    private TextView rectangleText, ovalText;
    /**
     * Shown when a save starts and never hidden, because both outcomes finish the activity.
     */
    LinearLayout loadingLayout;

    private void saveCroppedImage() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The temp file is created on the main thread at this call. Cropping and saving then run
        // on the io scheduler, and the outcome returns on the main thread. The subscription is
        // passed to addDisposables from the base activity.
        addDisposables(cropToUri(ImageFileHelper.createTempFile(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((uri) -> this.onCropSuccess(uri),
                        error -> this.onCropError(error)));
    }

    private Single<Uri> cropToUri(File file) {
        // Single.create defers cropAndSave until subscription, so it runs on the io thread. The
        // emitter is completed later by CropSaveCallback or by an error.
        return Single.create(emitter -> cropAndSave(file, emitter));
    }

    private void bindViews() {
        backButton = findViewById(R.id.imgBack);
        cropView = findViewById(R.id.cropImageView);
        doneButton = findViewById(R.id.imgDone);
        aspectRatioList = findViewById(R.id.recyclerAspectRatio);
        rectangleText = findViewById(R.id.tvRectangle);
        ovalText = findViewById(R.id.tvOval);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    private void setupViews() {
        if (getIntent() != null) {
            Uri imageUri = getIntent().getData();
            cropView.setImageUriAsync(imageUri);
            // This listener is what lifts the touch block set in onCreate.
            cropView.setOnSetImageUriCompleteListener(this::onImageLoaded);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        aspectRatioList.setLayoutManager(layoutManager);
        aspectRatioList.setAdapter(cropperAdapter);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rectangleText.setOnClickListener(this);
        ovalText.setOnClickListener(this);

        // Starts on the rectangle shape, with its label highlighted.
        updateShapeSelection(CropImageView.CropShape.RECTANGLE);
    }

    private void onCropSuccess(Uri uri) throws Throwable {
        Intent intent = new Intent();
        intent.setData(uri);
        // The read grant lets the caller open the returned Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The error details are dropped. The user sees a toast and the caller gets RESULT_CANCELED.
     */
    private void onCropError(Throwable error) throws Throwable {
        Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs inside the Single on the io thread. It takes the cropped bitmap from the view and, for
     * the oval shape, masks it with toOvalBitmap before saving. Every branch ends the emitter,
     * either with an error or through the save callback.
     */
    private void cropAndSave(File file, SingleEmitter<Uri> emitter) throws Throwable {
        Bitmap croppedBitmap = cropView.getCroppedImage();
        if (croppedBitmap == null) {
            emitter.onError(new IllegalStateException("Bitmap null"));
            return;
        }
        if (cropView.getCropShape() == CropImageView.CropShape.OVAL && croppedBitmap != null) {
            // apply shape firstly
            croppedBitmap = CropImage.INSTANCE.toOvalBitmap(croppedBitmap);
            if (croppedBitmap == null) {
                emitter.onError(new IllegalStateException("Bitmap null"));
            } else {
                ImageFileHelper.saveBitmapAsPng(this, croppedBitmap, file.getAbsolutePath(), 100, new CropSaveCallback(this, emitter));
            }
        } else if (croppedBitmap != null) {
            ImageFileHelper.saveBitmapAsPng(this, croppedBitmap, file.getAbsolutePath(), 100, new CropSaveCallback(this, emitter));
        } else {
            emitter.onError(new IllegalStateException("Bitmap null"));
        }
    }

    /**
     * Clears the touch block whatever the load outcome, so a failed load still leaves the screen
     * usable.
     */
    private void onImageLoaded(CropImageView view, Uri uri, Exception error) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void updateShapeSelection(CropImageView.CropShape selectedCropShape) {
        cropView.setCropShape(selectedCropShape);
        // Only the two shapes are handled. Any other shape leaves the label colours unchanged.
        switch (selectedCropShape) {
            case RECTANGLE:
                rectangleText.setTextColor(ContextCompat.getColor(this, R.color.selected_shape_text));
                ovalText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case OVAL:
                ovalText.setTextColor(ContextCompat.getColor(this, R.color.selected_shape_text));
                rectangleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
        }
    }

    private void initAdapter() {
        cropperAdapter = new RatioAdapter(this);
    }

    @Override
    public void onRatioSelected(int position) {
        // Position 0 means a free ratio. Any other position reads its ratio from the adapter: a
        // 16:9 entry becomes setAspectRatio(16, 9).
        if (position == 0) {
            cropView.setFixedAspectRatio(false);
        } else {
            final AspectRatio aspectRatio = cropperAdapter.getRatio(position);
            cropView.setAspectRatio(aspectRatio.getRatioX(), aspectRatio.getRatioY());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            // Goes through the dispatcher so the callback registered in onCreate sets
            // RESULT_CANCELED.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.imgDone) {
            saveCroppedImage();
        } else if (id == R.id.tvOval) {
            updateShapeSelection(CropImageView.CropShape.OVAL);
        } else if (id == R.id.tvRectangle) {
            updateShapeSelection(CropImageView.CropShape.RECTANGLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // block touches until the image has been loaded
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        bindViews();
        initAdapter();
        setupViews();

        // Handle back button press using OnBackPressedDispatcher
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Set the result to CANCELED and finish the activity
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Turns the file save callback into the Single's result. A saved Uri becomes onSuccess. A
     * failure becomes an IllegalStateException with no message, which ends in onCropError.
     */
    static class CropSaveCallback implements SaveCallback {
        private final CropImageActivity activity;
        private final SingleEmitter<Uri> emitter;

        CropSaveCallback(CropImageActivity activity, SingleEmitter<Uri> emitter) {
            this.activity = activity;
            this.emitter = emitter;
        }

        @Override
        public void onSaved(Uri uri) {
            emitter.onSuccess(uri);
        }

        @Override
        public void onSaveFailed() {
            emitter.onError(new IllegalStateException());
        }
    }
}
