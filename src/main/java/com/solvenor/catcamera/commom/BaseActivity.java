package com.solvenor.catcamera.commom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.j0_2;
import androidx.activity.o_2;
import androidx.activity.result.k_2;
import androidx.annotation.o0_2;
import androidx.annotation.q0_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.g0_2;
import androidx.core.view.a2_2;
import androidx.core.view.e1_2;
import androidx.core.view.r3_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so every onCreate overwrites it. It holds the simple name of the most recently
     * created activity of any subclass.
     */
    public static String activityName;
    protected k_2 requestConfig = new k_2.a_2().b(b.b_2.j_2.c_2.a).a();
    private FirebaseAnalytics analytics;


    /**
     * Returns early, leaving no listener, when the decor view has no root.
     */
    private void handleInsets() {
        View rootView = getWindow().getDecorView().getRootView();
        if (rootView == null) {
            return;
        }
        a2_2.k2(rootView, new e1_2() {
            @o0_2
            @Override
            public r3_2 onApplyWindowInsets(@o0_2 View view, @o0_2 r3_2 insets) {
                g0_2 systemWindowInsets = insets.f(r3_2.m_2.c() | r3_2.m_2.i());
                handleInsets(view, systemWindowInsets);
                return insets.c();
            }
        });
    }

    /**
     * Public, so subclasses can override how insets are applied. setPadding takes left, top,
     * right, bottom, so a, b, c, d are applied in that order.
     */
    public void handleInsets(View view, g0_2 systemWindowInsets) {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        view.setPadding(systemWindowInsets.a, systemWindowInsets.b, systemWindowInsets.c, systemWindowInsets.d);
    }

    @Override
    protected void onCreate(@q0_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        o_2.c(this, j0_2.i(0, 0), j0_2.i(0, 0));
        activityName = this.getClass().getSimpleName();
        // analytics is assigned only here, so logAnalyticsEvent must not run before onCreate.
        analytics = FirebaseAnalytics.getInstance(this);
        handleInsets();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are released before the superclass tears the activity down.
        disposables.g();
        super.onDestroy();
    }

    protected void addDisposables(Disposable... disposables1) {
        for (Disposable disposable : disposables1) {
            disposables.b(disposable);
        }
    }

    /**
     * Runtime.gc and System.gc only request a collection. The JVM may ignore them, so memory is
     * not guaranteed to be freed.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void logAnalyticsEvent(String itemId, String itemName, String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        analytics.logEvent(eventName, bundle);
    }

}
