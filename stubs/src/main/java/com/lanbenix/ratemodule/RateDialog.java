// Stand-in for the rate-app dialog module (com.lanbenix.ratemodule): five stars and a rate button that opens the store page.
package com.lanbenix.ratemodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The rate button is enabled once at least one star is picked. Rating opens the store page of
 * the package (market://details?id=...), calls onRated and closes the dialog. Written as the
 * Kotlin class it stands for, so create sits on Companion.
 */
public class RateDialog extends Dialog {

    public static final Companion Companion = new Companion();

    private RateDialog(Activity activity, String packageName, Function0<Unit> onRated) {
        super(activity);
        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setEnabled(false);
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> rate.setEnabled(rating > 0));
        rate.setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            onRated.invoke();
            dismiss();
        });

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(rate);
        setTitle("Rate this app");
        setContentView(layout);
    }

    public static final class Companion {
        private Companion() {
        }

        public RateDialog create(Activity activity, String packageName, Function0<Unit> onRated) {
            return new RateDialog(activity, packageName, onRated);
        }
    }
}
