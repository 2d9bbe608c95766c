/*
 * Only showsCutOuts differs; returning true switches the inherited preview to the cut-out images.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

/**
 * The preview of the saved cut-outs: PreviewImageActivity over the "_Cut_" images instead of the
 * creations. ListCutOutActivity starts it with the same extras.
 */
public class PreviewCutOutActivity extends PreviewImageActivity {

    @Override
    protected boolean showsCutOuts() {
        return true;
    }
}
