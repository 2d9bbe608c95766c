/*
 * Runs EffectActivity under Robolectric on a solid 60x40 PNG written to the cache directory and
 * passed as the intent's data Uri. The test waits for the filter list to hold at least two items,
 * picks the second and taps apply. The activity must then finish with RESULT_OK, the matching
 * FILTER_CONFIGS entry under "config_key", and a decodable image file under "effect_file" that
 * keeps the 60-pixel width.
 */
package com.solvenor.catcamera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectActivityTest {

    @Test
    public void applyReturnsTheFilteredFileAndItsConfig() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 80, 40));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class).setData(Uri.fromFile(photo));
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class, start).setup().visible().get();

        RecyclerView filters = activity.findViewById(AppResources.ViewIds.recycler_filters);
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper so the filter
        // list can be filled. No assertion follows the loop, so if the list never reaches two
        // items, the holder lookup below is what fails.
        for (int i = 0; i < 200 && (filters.getAdapter() == null || filters.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Applying is expected to set the result and finish within the idle that follows.
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Index 1 matches adapter position 1, the filter clicked above.
        assertEquals(AppConstants.FILTER_CONFIGS[1], result.getStringExtra("config_key"));
        Uri effect = result.getParcelableExtra("effect_file");
        Bitmap filtered = BitmapFactory.decodeFile(effect.getPath());
        assertNotNull(filtered);
        assertEquals(60, filtered.getWidth());
    }
}
