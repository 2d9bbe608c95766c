// Stand-in for the app's billing module (com.lanbenix.billing): keeps a view's content clear of the system bars.
package com.lanbenix.billing.ext;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Written as the Kotlin object it stands for, so its member is static. */
public final class EdgeToEdgeHelper {

    private EdgeToEdgeHelper() {
    }

    /** Pads the view by the system bars' insets each time they are dispatched. */
    public static void applyEdgeToEdge(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }
}
