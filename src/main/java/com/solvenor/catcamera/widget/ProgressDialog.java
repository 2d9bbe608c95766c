/*
 * Runs a dialog with no title, full screen width, a progress bar, a preview image, a status text
 * and an action button, all inflated from its own progress layout. Because its view fields are
 * filled in onCreate, the show* and load* methods need the dialog to be shown first; setProgress
 * alone tolerates an earlier call. Closing is blocked at first and allowed again by showSuccess or
 * showFailure. Pressing the action button calls the caller's listener, then cancels.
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

public class ProgressDialog extends Dialog {

    /**
     * All four view fields are null before onCreate.
     */
    private ProgressBar progressBar;
    private ImageView previewImage;
    private TextView statusText;
    private ImageView actionButton;
    View.OnClickListener buttonClickListener;

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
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
     * The external listener fires before the dialog closes. cancel() then notifies any cancel
     * listener and dismisses.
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
     * Progress starts again from 0. The dialog remains non-cancelable during the work.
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
     * Leaves the bar where it was and lets the back key close the dialog now that the work is
     * over.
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

    /**
     * The file name is the filter name with spaces stripped and lowercased. For example, "Warm
     * Glow" becomes filters/warmglow.jpg under the app's assets. A null argument throws.
     */
    public void loadFilterPreview(String filterName) {
        filterName = filterName.replace(" ", "").toLowerCase();
        Glide.with(getContext()).load(Uri.parse("file:///android_asset/filters/" + filterName + ".jpg")).into(previewImage);
    }

    public ProgressDialog setButtonClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
        return this;
    }

    /**
     * Before onCreate the bar is null and the value is ignored.
     */
    public void setProgress(int processPercent) {
        if (progressBar != null)
            progressBar.setProgress(processPercent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        // The dialog cannot be dismissed by the user until a final state enables it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Runs after setContentView because findViewById needs the inflated layout.
        initViews();

    }

    @Override
    public void show() {
        super.show();
    }
}
