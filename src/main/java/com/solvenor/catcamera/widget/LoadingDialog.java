/*
 * Shows a full-width, untitled dialog with a progress bar, a preview image, a status line and an
 * action button. The views are looked up in onCreate, so the show* methods must only be called
 * after the dialog has been shown; before that their fields are null, and only setProgress checks
 * for this. The dialog starts non-cancelable. showSuccess and showFailure make it cancelable. The
 * action button runs the caller's listener and then cancels the dialog.
 */
package com.solvenor.catcamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;

public class LoadingDialog extends Dialog {

    /**
     * These stay null until onCreate has run.
     */
    private ProgressBar progressBar;
    private ImageView previewImage;
    private TextView statusText;
    private ImageView actionButton;
    View.OnClickListener buttonClickListener;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        previewImage = findViewById(R.id.image_preview);
        statusText = findViewById(R.id.text_status);
        actionButton = findViewById(R.id.btn_cancel);
        actionButton.setOnClickListener(this::onActionClicked);
    }

    /**
     * The caller's listener runs while the dialog is still showing. cancel() then fires any cancel
     * listener and dismisses the dialog.
     */
    private void onActionClicked(View v) {
        if (buttonClickListener != null) {
            buttonClickListener.onClick(v);
        }
        closeDialog();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    void closeDialog() {
        cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Resets the bar to 0 for a new stage. Cancelable is left as it was, so the back key still
     * cannot close the dialog during work.
     */
    public void showUploading() {
        progressBar.setProgress(0);
        statusText.setText(R.string.uploading);
        actionButton.setClickable(true);
    }

    public void showProcessing() {
        progressBar.setProgress(0);
        statusText.setText(R.string.processing);
        actionButton.setClickable(true);
    }

    /**
     * Progress is not reset here. Turning on cancelable lets the back key close the finished
     * dialog.
     */
    public void showSuccess() {
        setCancelable(true);
        statusText.setText(R.string.message_apply_filter_to_image_successfully);
        actionButton.setClickable(true);
    }

    public void showFailure() {
        setCancelable(true);
        statusText.setText(R.string.message_apply_filter_to_image_failed);
        actionButton.setClickable(true);
    }

    public void loadImage(int drawableId) {
        Glide.with(getContext()).load(drawableId).into(previewImage);
    }

    public void loadImageUrl(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).into(previewImage);
    }

    public void loadFilterPreview(String filterName) {
        filterName = filterName.replace(" ", "").toLowerCase();
        Glide.with(getContext()).load(Uri.parse("file:///android_asset/filters/" + filterName + ".jpg")).into(previewImage);
    }

    public LoadingDialog setButtonClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
        return this;
    }

    /**
     * Calls made before onCreate are dropped, because the bar has not been looked up yet.
     */
    public void setProgress(int processPercent) {
        if (progressBar != null)
            progressBar.setProgress(processPercent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);

        // Neither an outside touch nor the back key closes the dialog until showSuccess or
        // showFailure makes it cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            // Stretches the window to the screen width; its height follows the layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The views can only be found once the content view is set, so this has to come last.
        initViews();

    }

    @Override
    public void show() {
        super.show();
    }
}
