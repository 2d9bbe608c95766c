/*
 * Resolves a drawable resource through ResourcesCompat with the context's theme, so theme
 * attributes inside the drawable are applied.
 */
package com.solvenor.catcamera.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class DrawableLoader {
    public static Drawable loadDrawable(Context context, int drawableId) {
        return ResourcesCompat.getDrawable(context.getResources(), drawableId, context.getTheme());
    }
}
