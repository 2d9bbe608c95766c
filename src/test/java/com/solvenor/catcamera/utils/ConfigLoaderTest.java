/*
 * Checks that ConfigLoader.loadAll seeds EditorPreferences from the bundled JSON assets on a first
 * run and leaves stored values alone afterwards. Each expected value is the asset file's full
 * text, read as UTF-8.
 */
package com.solvenor.catcamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void fillsPreferencesFromAssetsOnFirstRunOnly() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // init runs first because EditorPreferences is read straight afterwards; the hasBackground
        // check shows that the store starts empty.
        PreferenceHelper.getInstance().init(context);
        assertFalse(EditorPreferences.hasBackground());

        ConfigLoader.loadAll(context);
        // Each preference must equal its asset's text exactly; for example, the frame value must
        // equal all of frames.json.
        assertEquals(asset(context, "backgrounds.json"), EditorPreferences.getBackground());
        assertEquals(asset(context, "filters.json"), EditorPreferences.getFilter());
        assertEquals(asset(context, "frames.json"), EditorPreferences.getFrame());
        assertEquals(asset(context, "newsticker.json"), EditorPreferences.getSticker());
        assertEquals(asset(context, "overlays.json"), EditorPreferences.getOverlay());

        // A later run keeps what is stored, e.g. frames fetched since.
        EditorPreferences.setFrame("[]");
        // A second loadAll must keep the stored values, so the "[]" frame set just before
        // survives.
        ConfigLoader.loadAll(context);
        assertEquals("[]", EditorPreferences.getFrame());
    }

    private static String asset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo copies until the end of the stream, and try-with-resources closes the
            // stream.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
