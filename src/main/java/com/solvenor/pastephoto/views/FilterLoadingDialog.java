/*
 * Shows the progress of a filter operation in a dialog with a preview image, a progress bar, a
 * message and a cancel button. The views exist only after onCreate has inflated the layout and run
 * bindViews; the dialog runs onCreate the first time it is shown. Until then, every method except
 * updateProgress would dereference null views. resetProgress puts the dialog in its working state
 * with the cancel button not clickable. showSuccessState and showErrorState switch it to a
 * finished state and make the button clickable again, but only while the dialog is on screen.
 */
package com.solvenor.pastephoto.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.AppResources;

public class FilterLoadingDialog extends Dialog {
    private static final String TAG = "FilterLoadingDialog";
    ProgressBar progressBar;
    ImageView previewImage;

    TextView messageText;
    ImageView cancelButton;

    public FilterLoadingDialog(@NonNull Context context) {
        super(context);
    }

    public FilterLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FilterLoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void onCancelClicked(View view){
        cancel();
    }

    private void bindViews() {
        progressBar = findViewById(AppResources.id.progress_filter);
        previewImage = findViewById(AppResources.id.img_filter_preview);
        messageText = findViewById(AppResources.id.txt_filter_message);
        cancelButton = findViewById(AppResources.id.btn_cancel);
        // The listener is attached through a second lookup of the same id as cancelButton. A tap
        // cancels the dialog, so any cancel listener passed to the protected constructor runs.
        findViewById(AppResources.id.btn_cancel).setOnClickListener(view -> onCancelClicked(view));
    }

    public void resetProgress() {
        progressBar.setProgress(0);
        messageText.setText(AppResources.string.filter_processing);
        // Cancel stays unclickable until showSuccessState or showErrorState turns it back on.
        cancelButton.setClickable(false);
    }

    public void showSuccessState() {
        // A dialog that is no longer showing is left as it is, so a late result cannot change a
        // dismissed dialog.
        if (!isShowing()) return;
        setCancelable(true);
        try {
            messageText.setText(getContext().getString(AppResources.string.filter_success));
            cancelButton.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showErrorState() {
        if (!isShowing()) return;
        setCancelable(true);
        try {
            // Unlike the success path, this passes the resource id straight to setText, which
            // resolves it the same way.
            messageText.setText(AppResources.string.filter_error);
            cancelButton.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage(String imageUrl) {
        Glide.with(getContext())
                .load(imageUrl)
                .into(previewImage);
    }

    public void loadFilterPreview(String filter) {
        String filterName = filter.replace(" ", "").toLowerCase();
        Glide.with(getContext())
                .load(Uri.parse("file:///android_asset/filters/" + filterName + ".jpg"))
                .into(previewImage);
    }

    public void updateProgress(int progress) {
        // Calls made before the views are bound are dropped instead of throwing.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.layout.dialog_filter_loading);
        // Touching outside the dialog cancels it, even while a filter is still running.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            // Runs after setContentView, so the window is full width and only as tall as its
            // content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bindViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
