/*
 * Shows the photo from the start intent's data URI in a GL view. The FilterFragment in
 * effect_filter_container reports its picks and intensity through this activity's listener
 * methods. On apply, the filtered bitmap is read back from the renderer, written to the cache
 * folder as a PNG, and returned with the last picked config. Back and home finish the screen
 * without setting a result.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.filters.OnFilterClickListener;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.freestyle.FilterFragment;

import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Applies one filter, at a chosen intensity, to the photo it is started with. Apply returns the
 * filtered image in the cache folder as "effect_file" and the filter as "config_key".
 */
public class EffectActivity extends BaseActivity implements OnFilterClickListener, FilterFragment.IntensityListener {
    private ImageGLSurfaceView effectView;
    /**
     * Stays empty until a filter is picked. Apply returns it as "config_key".
     */
    private String config = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        effectView = findViewById(R.id.effect_view);
        // Aspect-fit shows the whole photo inside the view, letterboxed.
        effectView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // As in the editors, the photo is loaded once the renderer's surface is ready.
        effectView.setSurfaceCreatedCallback(this::loadPhoto);
        // Filter picks and intensity changes come back through onFilterClick and
        // onIntensityChanged.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.effect_filter_container, FilterFragment.newInstance()).commit();
    }

    private void loadPhoto() {
        // The photo URI is the intent's data; FreeStyleActivity grants read access when it starts
        // this screen. try-with-resources closes the stream on every path.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            effectView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_load_image_failed, Toast.LENGTH_SHORT).show();
            // Without a photo there is nothing to filter, so the screen closes with no result.
            finish();
        }
    }

    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem filterItem, int position, View viewClick) {
        config = filterItem.getConfig();
        // The view is set to the new config and the value is kept to return on apply.
        effectView.setFilterWithConfig(config);
    }

    @Override
    public void onIntensityChanged(float newIntensity) {
        // Changes only the strength of the filter already set; the returned config does not record
        // it.
        effectView.setFilterIntensity(newIntensity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the back dispatcher, so both leave the same way, with no result.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (item.getItemId() == R.id.action_apply) {
            // The renderer hands back the filtered bitmap on its own thread, so runOnUiThread
            // moves the save and the finish to the main thread.
            effectView.getResultBitmap(bitmap -> runOnUiThread(() -> returnEffect(bitmap)));
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnEffect(Bitmap bitmap) {
        // A time-stamped name keeps each apply from overwriting an earlier result that may still
        // be in use.
        File file = new File(getCacheDir(), "effect_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the pixels exactly; the quality value does not affect it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
            // After a failed write the screen stays open, so apply can be tried again.
            return;
        }
        // Uri.fromFile gives a file URI in the app's own cache, which the caller loads in place of
        // the card's photo.
        setResult(RESULT_OK, new Intent().putExtra("effect_file", Uri.fromFile(file)).putExtra("config_key", config));
        finish();
    }
}
