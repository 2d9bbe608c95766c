package compat

import android.os.Build

/**
 * Which storage permission a screen has to ask for on this SDK level.
 */
object StoragePermissionPolicy {

    /** From Android 10 (scoped storage) the app writes its own media without WRITE_EXTERNAL_STORAGE. */
    fun needsNoWritePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** From Android 13 images are read with READ_MEDIA_IMAGES. */
    fun usesMediaImagesPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** From Android 14 the photo picker and the app's own media need no permission. */
    fun needsNoPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
