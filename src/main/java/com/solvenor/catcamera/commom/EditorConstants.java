/*
 * Gathers the intent extra keys, bundle keys, request codes and sizes that the editors share, so
 * the sender and the receiver use the same values.
 */
package com.solvenor.catcamera.commom;

public class EditorConstants {

    /**
     * FreeStyleActivity reads its starting photos under this same key text.
     */
    public final static String EXTRA_LIST_IMAGE = "list_image";
    public static final String CUT_PASTE_TAG = "CutPaste";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes.
     */
    public static final int TIMEOUT_MILLIS = 20*60*1000;
    public static final String EXTRA_FRAME_KEY = "frame_key";
    /**
     * Differs from KEY_CROP_BITMAP by one word. The two keys must stay distinct.
     */
    public static final String KEY_CROPPED_BITMAP = "key_cropped_bitmap";
    public static final String KEY_CROP_BITMAP = "key_crop_bitmap";
    /**
     * Request codes 1000 to 1004 are consecutive and must stay unique so results can be told
     * apart.
     */
    public static final int REQUEST_CODE_FIRST = 1000;
    public static final int REQUEST_CODE_SECOND = 1001;
    public static final int REQUEST_CODE_THIRD = 1002;
    public static final int REQUEST_CODE_FOURTH = 1003;
    public static final int REQUEST_CODE_FIFTH = 1004;
    public final static String EXTRA_POSITION = "position_key";
    public static final String KEY_EFFECT_BITMAP = "key_effect_bitmap";
    public static final String KEY_EFFECTED_BITMAP = "key_effected_bitmap";
    public final static String EXTRA_IMAGE_PATH = "image_path";
    public static final float DEFAULT_RATIO = 1.0f;

    /**
     * BitmapProcessor.createThumbnail scales the longer side of a preview to this many pixels.
     */
    public static final int DEFAULT_IMAGE_SIZE = 128;
}
