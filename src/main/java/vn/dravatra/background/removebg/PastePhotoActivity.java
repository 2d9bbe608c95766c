/*
 * Exposes the library's paste-photo screen in this package; onCreate only delegates to the
 * superclass.
 */
package vn.dravatra.background.removebg;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class PastePhotoActivity extends com.solvenor.pastephoto.PastePhotoActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
