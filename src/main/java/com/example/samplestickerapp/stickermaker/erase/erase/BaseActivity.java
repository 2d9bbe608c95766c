/*
 * Adds a fade helper to the shared base activity. overridePendingTransition only affects the
 * transition that the preceding finish() or startActivity begins.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

/**
 * Base of the erase, album, crop and share screens. It takes edge-to-edge, the system-bar insets
 * listener and the overridable handleInsets(View, Insets) from the editor's BaseActivity.
 */
public class BaseActivity extends com.solvenor.catcamera.commom.BaseActivity {

    /**
     * Cross-fades to the next screen; called right after finish().
     */
    public void applyActivityTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
