/*
 * Loads the image from the launching intent's Uri into a mutable ARGB bitmap and shows it over a
 * checkerboard. A CLEAR paint then removes pixels along the finger's path. Touch points are mapped
 * from view to bitmap coordinates, so erasing lands under the finger at any display scale. Save
 * picks a storage route by API level, and ImageStorage reports back through ImageSaveCallback. On
 * success the saved Uri string is returned in the "image_path" result extra.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.cut.paste.background.changer.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The background eraser: finger strokes clear the photo's pixels under a round brush, and Save
 * writes the result as a transparent _Cut_ PNG into Pictures/CutPaste.
 */
public class EraserActivity extends BaseActivity implements ImageSaveCallback {
    /**
     * Radius in dp, converted to screen pixels and then to bitmap pixels on every touch.
     */
    private static final float BRUSH_RADIUS_DP = 20;
    private ImageView imageView;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Previous touch position in bitmap coordinates; each line segment starts here.
     */
    private final float[] lastPoint = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = findViewById(R.id.img_eraser);
        // A 100x100 checkerboard with 10 px cells, visible wherever erasing leaves pixels
        // transparent.
        imageView.setBackground(new BitmapDrawable(getResources(), PlaceholderBitmaps.create(100, 100, 10)));
        // CLEAR zeroes the bitmap pixels under the stroke whatever the paint colour.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        try {
            bitmap = loadBitmap(getIntent().getData());
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        canvas = new Canvas(bitmap);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this::onTouch);
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The copy is mutable, which a Canvas requires, and is ARGB_8888, so it can hold
            // per-pixel alpha.
            Bitmap photo = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
            // An opaque JPEG or PNG decodes without alpha; erased pixels need it.
            photo.setHasAlpha(true);
            return photo;
        }
    }

    /**
     * Maps the touch into bitmap pixels through the view's image matrix and clears a round-capped
     * line from the previous point.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onTouch(android.view.View view, MotionEvent event) {
        // The inverse of the image matrix maps view coordinates into bitmap pixels, whatever
        // scaling the ImageView applies.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // mapRadius(1) on the inverse gives the bitmap pixels per screen pixel, so the erased
        // width matches the finger on screen. Example: 20 dp at density 3 is a 120 px diameter on
        // screen, which becomes 240 bitmap px when the image is shown at half size.
        eraserPaint.setStrokeWidth(2 * BRUSH_RADIUS_DP * getResources().getDisplayMetrics().density * inverse.mapRadius(1));
        // A new stroke must not join the previous one, so down resets lastPoint. The zero-length
        // line then draws a round dot because of the round cap.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastPoint[0] = point[0];
            lastPoint[1] = point[1];
        }
        canvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], eraserPaint);
        lastPoint[0] = point[0];
        lastPoint[1] = point[1];
        imageView.invalidate();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eraser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar's up button through the same path as the back button.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (item.getItemId() == R.id.action_save) {
            // From Android 10 (Q) the image is saved through the content resolver; older versions
            // write to a file path from newCutFilePath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageStorage.saveCutToGallery(getContentResolver(), bitmap, this);
            } else {
                ImageStorage.saveToFile(ImageStorage.newCutFilePath(), bitmap, this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(Uri uri) {
        // Returns the saved Uri as a string to the activity that started this one.
        setResult(RESULT_OK, new Intent().putExtra("image_path", uri.toString()));
        finish();
    }

    @Override
    public void onFailure() {
        Toast.makeText(this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
    }
}
