/*
 * Shows the image from the launching intent's data URI in a crop view and lets the user pick an
 * aspect ratio from a CropRatioView. The crop menu action crops asynchronously, and the cropped
 * content URI is then sent to EraserActivity. That screen's returned "image_path" is passed back
 * to this screen's caller. onCreate must run setupToolbar and initViews before wiring listeners,
 * because those calls fill the view fields. The original ratio comes from the image's decoded
 * bounds, swapped when EXIF marks a quarter-turn rotation.
 */
package vn.dravatra.background.removebg.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.exifinterface.media.ExifInterface;

import com.canhub.cropper.CropImageView;
import com.cut.paste.background.changer.R;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;

import java.io.IOException;
import java.io.InputStream;

import vn.dravatra.background.removebg.view.CropRatioView;

public class CropActivity extends BaseActivity implements CropRatioView.RatioClickListener {
    private CropImageView cropImageView;
    private Uri imageUri;
    private ProgressBar progressBar;
    /**
     * Registered in a field initializer so the launcher exists before the activity reaches
     * STARTED, which the result API requires.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEraserResult);

    /**
     * On OK with data, only the "image_path" extra is passed back to this screen's caller. OK
     * without data, or any code other than OK and CANCELED, leaves this screen open.
     */
    private void onEraserResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent intent = new Intent();
            intent.putExtra("image_path", result.getData().getStringExtra("image_path"));
            setResult(RESULT_OK, intent);
            finish();
        } else if (result.getResultCode() == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Runs when the asynchronous crop started from the menu finishes; it hides the spinner shown
     * there and hands the cropped image's URI to the eraser screen.
     */
    private void onCropComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        progressBar.setVisibility(View.GONE);
        Intent intentEraser = new Intent(this, EraserActivity.class);
        intentEraser.setData(cropResult.getUriContent());
        resultLauncher.launch(intentEraser);
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Returns width then height in pixels as the image is meant to be viewed, decoding bounds only
     * so no pixel memory is used. Two streams are opened because decoding consumes the first. A
     * dimension that can't be read falls back to 500.
     */
    private Pair<Integer, Integer> computeImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int width = 500;
        int height = 500;

        try (InputStream boundsStream = getContentResolver().openInputStream(imageUri);
             InputStream exifStream = getContentResolver().openInputStream(imageUri)) {
            // Attempt to decode the image bounds
            BitmapFactory.decodeStream(boundsStream, null, options);
            height = options.outHeight > 0 ? options.outHeight : height;
            width = options.outWidth > 0 ? options.outWidth : width;

            // Check EXIF orientation
            ExifInterface exif = new ExifInterface(exifStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // For example, a 4000 by 3000 photo tagged ROTATE_90 returns (3000, 4000), a portrait
            // ratio.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return new Pair<>(height, width); // Swap width and height for these orientations
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_ROTATE_180:
                default:
                    return new Pair<>(width, height); // Use default case for normal and 180-degree rotation
            }

        } catch (IOException e) {
            // In case of an error, return the sizes read so far
            return new Pair<>(width, height);
        }
    }

    /**
     * Keeps the URI so computeImageSize can reopen the image later; the view loads it in the
     * background.
     */
    private void loadImage() {
        imageUri = getIntent().getData();
        cropImageView.setImageUriAsync(imageUri);
    }

    /**
     * Must run after setContentView, since the ids are looked up in the inflated layout.
     */
    private void initViews() {
        cropImageView = findViewById(R.id.img);
        CropRatioView cropRatioView = findViewById(R.id.cropRatioView);
        progressBar = findViewById(R.id.progressBarCrop);

        // Ratio taps come back to this activity's RatioClickListener methods.
        cropRatioView.setOnRatioClickListener(this);
        loadImage();
    }

    @Override
    public void onCustomRatioSelected() {
        cropImageView.setFixedAspectRatio(false);
    }

    @Override
    public void handleInsets(View view, Insets insets) {
        // The top inset pads the toolbar alone, so the root view takes only the side and bottom
        // insets.
        view.setPadding(insets.left, 0, insets.right, insets.bottom);
        findViewById(R.id.toolbar).setPadding(0, insets.top, 0, 0);
    }

    @Override
    public void onRatioSelected(int widthRatio, int heightRatio) {
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(widthRatio, heightRatio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        setupToolbar();
        initViews();

        // The listener must be set before any crop is requested, or the result would have nowhere
        // to go.
        cropImageView.setOnCropImageCompleteListener(this::onCropComplete);
        cropImageView.setMinCropResultSize(100, 100);

        // Starts in free-form mode, matching CropRatioView, which highlights Custom when created.
        onCustomRatioSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up arrow goes through the back dispatcher, so it behaves like a back press.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.crop) {
            progressBar.setVisibility(View.VISIBLE);
            // The result arrives later in onCropComplete, which hides the spinner shown here.
            cropImageView.croppedImageAsync(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    0,
                    0,
                    CropImageView.RequestSizeOptions.RESIZE_INSIDE,
                    null
            );
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOriginalRatioSelected() {
        // Any earlier ratio is cleared before fixing the window to the image's own width to
        // height; with no URI, the window stays fixed but without a new ratio.
        cropImageView.clearAspectRatio();
        cropImageView.setFixedAspectRatio(true);

        if (imageUri != null) {
            // Reopens the image and rereads its bounds and EXIF each time this option is chosen.
            Pair<Integer, Integer> dimensions = computeImageSize();
            cropImageView.setAspectRatio(dimensions.first, dimensions.second);
        }
    }

}
