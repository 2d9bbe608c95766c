/*
 * Checks that StickerCatalog builds the cat-face and dog-face sticker categories from their asset
 * folders and lists the bundled fonts. Each category's icon names are sorted and compared, then
 * every icon's path is opened from assets and decoded; fonts are listed only after init(context),
 * and each must load as a Typeface.
 */
package com.solvenor.catcamera.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCatalogTest {

    @Test
    public void listsAssetStickersAndFonts() throws IOException {
        Context context = RuntimeEnvironment.getApplication();

        // Names are compared after sorting, so the order the catalog lists them in does not
        // matter.
        StickerCategory cats = StickerCatalog.createCatFaceCategory(context);
        assertEquals(Arrays.asList("cat_1.png", "cat_2.png", "cat_3.png"), names(cats));
        assertOpensAsImages(context, cats, "stickers/cat_face/");

        StickerCategory dogs = StickerCatalog.createDogFaceCategory(context);
        assertEquals(Arrays.asList("dog_1.png", "dog_2.png", "dog_3.png"), names(dogs));
        assertOpensAsImages(context, dogs, "stickers/dog_face/");

        // init must run before listFontNames.
        StickerCatalog.init(context);
        String[] fonts = StickerCatalog.listFontNames();
        // Sorting in place makes the comparison independent of listing order.
        Arrays.sort(fonts);
        assertArrayEquals(new String[]{"Arvo-Regular.ttf", "ComingSoon.ttf"}, fonts);
        for (String font : fonts) {
            // Each listed name must be a font file under font/ in the assets.
            assertNotNull(Typeface.createFromAsset(context.getAssets(), "font/" + font));
        }
    }

    private static List<String> names(StickerCategory category) {
        // Also requires the category to carry a drawable.
        assertNotNull(category.getDrawable());
        List<String> names = new ArrayList<>();
        for (StickerIcon icon : category.getList()) {
            names.add(icon.getName());
        }
        // A null comparator sorts in natural String order, so cat_1.png comes before cat_2.png.
        names.sort(null);
        return names;
    }

    private static void assertOpensAsImages(Context context, StickerCategory category, String folder) throws IOException {
        for (StickerIcon icon : category.getList()) {
            assertTrue(icon.isFromAssets());
            // The full path is the folder plus the icon name, such as stickers/cat_face/cat_1.png,
            // and the thumb must be the same path.
            assertEquals(folder + icon.getName(), icon.getFull());
            assertEquals(icon.getFull(), icon.getThumb());
            try (InputStream in = context.getAssets().open(icon.getFull())) {
                // decodeStream returns null for data that is not an image, so this checks that
                // each file really decodes.
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
    }
}
