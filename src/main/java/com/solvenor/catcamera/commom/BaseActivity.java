/*
 * Turns on edge-to-edge drawing, pads the root view by the system bar and display cutout insets,
 * and collects RxJava subscriptions that are cleared when the activity is destroyed. onCreate sets
 * things up in order: edge-to-edge, the static activityName, the analytics instance, then the
 * insets listener. logAnalyticsEvent uses that analytics instance, so it needs onCreate to have
 * run first.
 */
package com.solvenor.catcamera.commom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Being static, it holds the simple class name of whichever subclass last ran onCreate, and it
     * is shared by all instances.
     */
    public static String activityName;
    /**
     * One image-only photo picker request that subclasses can pass to a PickVisualMedia launcher.
     */
    protected PickVisualMediaRequest requestConfig = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
    private FirebaseAnalytics analytics;


    private void handleInsets() {
        View rootView = getWindow().getDecorView().getRootView();
        if (rootView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                // The type mask combines cutout and system bar insets, so on each side the padding
                // clears the larger of the two.
                Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars());
                handleInsets(view, systemWindowInsets);
                // Returning consumed insets keeps them from being passed on to child views, so the
                // padding is applied only at the root.
                return insets.consumeSystemWindowInsets();
            }
        });
    }

    /**
     * Public, so subclasses can override how insets are applied. setPadding takes left, top,
     * right, bottom, so the fields are applied in that order.
     */
    public void handleInsets(View view, Insets systemWindowInsets) {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        view.setPadding(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SystemBarStyle.auto(0, 0) gives transparent scrims for both the light and dark themes,
        // on the status bar and the navigation bar.
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));
        activityName = this.getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(this);
        handleInsets();
    }

    @Override
    protected void onDestroy() {
        // clear disposes every subscription added through addDisposables but, unlike dispose,
        // leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }

    protected void addDisposables(Disposable... newDisposables) {
        for (Disposable disposable : newDisposables) {
            disposables.add(disposable);
        }
    }

    /**
     * Requests finalization and collection through three calls; the JVM may ignore the requests.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Sends the event with item id and name as standard Firebase parameters.
     */
    public void logAnalyticsEvent(String itemId, String itemName, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        analytics.logEvent(eventName, bundle);
    }

}
