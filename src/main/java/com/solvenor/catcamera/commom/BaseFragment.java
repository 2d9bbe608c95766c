/*
 * Tracks whether the fragment's view exists and owns RxJava subscriptions tied to that view.
 * viewReady is set true in onViewCreated and false in onCreate and onDestroyView.
 */
package com.solvenor.catcamera.commom;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseFragment extends Fragment {
    protected CompositeDisposable disposables = new CompositeDisposable();
    private boolean viewReady;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewReady = false;
    }

    protected void addDisposables(Disposable... newDisposables) {
        for (Disposable disposable : newDisposables) {
            disposables.add(disposable);
        }
    }

    /**
     * Lets subclasses skip view work when called before onViewCreated or after onDestroyView.
     */
    public boolean isViewReady() {
        return viewReady;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        // Clearing here, not in onDestroy, ends subscriptions together with the view, and the
        // container stays reusable when the view is recreated.
        disposables.clear();
        super.onDestroyView();
    }

}
