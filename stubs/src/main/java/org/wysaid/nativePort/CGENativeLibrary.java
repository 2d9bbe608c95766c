// Stand-in for the wysaid GPU filter library (org.wysaid.nativePort): applies filter configs with Canvas and ColorMatrix instead of native code.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A config is a list of steps, each starting with '@', e.g. "#unpack @adjust brightness 0.2
 * @blur lerp 1.0". Applied in order: "@adjust brightness b" (b added to each channel, -1..1),
 * "@adjust contrast c" (channels spread around mid grey by c, 1 = unchanged), "@adjust saturation s"
 * (0 = grey, 1 = unchanged) and "@blur lerp v" (0 = sharp, larger = blurrier). Other steps (such as
 * "@adjust lut") pass through unchanged. The intensity scales every step from none (0) to as
 * written (1).
 */
public class CGENativeLibrary {

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    /**
     * Asked for the images that steps such as "@adjust lut <name>" name, with the arg given along.
     * Those steps pass through here, so the callback is only kept.
     */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        // The callback is only stored and never called, so "@adjust lut" steps leave the image
        // unchanged in this stub, unlike the native library, which asks loadImage for the named
        // image and applies it.
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }

    /** Returns a new bitmap; the source is left as it is. */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);
        for (String step : config.split("@")) {
            String[] words = step.trim().split("\\s+");
            if (words.length < 3) {
                continue;
            }
            String name = words[0] + " " + words[1];
            if (name.equals("adjust brightness")) {
                float brightness = Float.parseFloat(words[2]) * intensity * 255;
                result = applyColorMatrix(result, new ColorMatrix(new float[]{
                        1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0}));
            } else if (name.equals("adjust contrast")) {
                float contrast = 1 + (Float.parseFloat(words[2]) - 1) * intensity;
                float shift = 127.5f * (1 - contrast);
                result = applyColorMatrix(result, new ColorMatrix(new float[]{
                        contrast, 0, 0, 0, shift,
                        0, contrast, 0, 0, shift,
                        0, 0, contrast, 0, shift,
                        0, 0, 0, 1, 0}));
            } else if (name.equals("adjust saturation")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(1 + (Float.parseFloat(words[2]) - 1) * intensity);
                result = applyColorMatrix(result, matrix);
            } else if (name.equals("blur lerp")) {
                result = blur(result, Float.parseFloat(words[2]) * intensity);
            }
        }
        return result;
    }

    private static Bitmap applyColorMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Halves the image round(3 * level) times, each halving averaging 2x2 pixels, then scales it
     * back up smoothly: level 1 blurs over about 8 pixels.
     */
    private static Bitmap blur(Bitmap source, float level) {
        int halvings = Math.round(level * 3);
        if (halvings <= 0) {
            return source;
        }
        Bitmap small = source;
        for (int i = 0; i < halvings; i++) {
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
                    Math.max(1, small.getHeight() / 2), true);
        }
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
