/*
 * Final screen that shows the saved image from the intent's data Uri, its resolved file path and a
 * row of share buttons. Each button calls ImageFileHelper.shareImage with a target package and a
 * toast to show when that app is missing. The "more" entry passes null for both. A rate prompt
 * appears on create unless the rated flag is set, and the prompt's completion sets it. Back and
 * the home menu item each show an interstitial ad first, then finish or open the main screen from
 * the ad manager's callback.
 */
package com.solvenor.catcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;

import com.lanbenix.tormezo.AdManager;
import com.lanbenix.ratemodule.RateDialog;
import com.bumptech.glide.Glide;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.solvenor.catcamera.utils.AppUtils;
import com.solvenor.catcamera.utils.EditorPreferences;
import com.solvenor.catcamera.utils.ImageFileHelper;
import com.solvenor.catcamera.utils.UriPathResolver;

import kotlin.Unit;

public class ShareActivity extends BaseActivity {

    public interface ActionCallback {
        void run();
    }

    private ImageView imageView;
    private Toolbar toolbar;
    private Uri imageUri;
    private TextView facebookText;
    private TextView twitterText;
    private TextView instagramText;
    private TextView messengerText;
    private TextView wechatText;
    private TextView viberText;
    private TextView whatsappText;
    private TextView fileNameText;
    /**
     * Package ids passed to shareImage to aim the share at one app.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String VIBER_PACKAGE = "com.viber.voip";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindViews();
        setupClickListeners();
        setupToolbar();
        // Every share handler reads this field, so it has to be set here before any button is
        // used.
        imageUri = getIntent().getData();
        Glide.with(this).load(imageUri).into(imageView);
        fileNameText.setText(UriPathResolver.getPath(this, imageUri));
        // The rated flag is set only by onRatingCompleted, through the prompt's completion
        // callback.
        if (!EditorPreferences.isRated()) {
            showRatePrompt();
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            private void finishActivity() {
                finish();
            }

            @Override
            public void handleOnBackPressed() {
                // finish is deferred to the ad manager's callback, which decides when
                // finishActivity runs.
                AdManager.getInstance().showInterstitialAd(ShareActivity.this, this::finishActivity);

            }
        });
    }


    private void bindViews() {
        imageView = findViewById(R.id.imgPreview);
        toolbar = findViewById(R.id.toolbar);
        facebookText = findViewById(R.id.tvFacebook);
        twitterText = findViewById(R.id.tvTwitter);
        instagramText = findViewById(R.id.tvInstagram);
        messengerText = findViewById(R.id.tvMessenger);
        wechatText = findViewById(R.id.tvWechat);
        viberText = findViewById(R.id.tvViber);
        whatsappText = findViewById(R.id.tvWhatsapp);
        fileNameText = findViewById(R.id.tvFilePath);
    }

    private void showFacebookToast() {
        // The button's own label fills the app_not_installed format, so the label text doubles as
        // the app name in the message.
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), facebookText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showInstagramToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), instagramText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showMessengerToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), messengerText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showTwitterToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), twitterText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showViberToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), viberText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showWechatToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), wechatText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void showWhatsappToast() {
        Toast.makeText(this, String.format(getString(R.string.app_not_installed), whatsappText.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    private void onFacebookClick(View view) {
        shareToFacebook();
    }

    private void onTwitterClick(View view) {
        shareToTwitter();
    }

    private void onInstagramClick(View view) {
        shareToInstagram();
    }

    private void onMessengerClick(View view) {
        shareToMessenger();
    }

    private void onWechatClick(View view) {
        shareToWechat();
    }

    private void onViberClick(View view) {
        shareToViber();
    }

    private void onWhatsappClick(View view) {
        shareToWhatsapp();
    }

    private void onAnyAppClick(View view) {
        shareToAnyApp();
    }

    /**
     * Stored rate values: 1 positive, 0 negative, -1 neutral (store page opened).
     */
    private static void onRatePositive(DialogInterface dialog, int which) {
        EditorPreferences.setRate(1);
    }

    private static void onRateNegative(DialogInterface dialog, int which) {
        EditorPreferences.setRate(0);
    }

    private void onRateNeutral(DialogInterface dialog, int which) {
        AppUtils.openStorePage(this);
        EditorPreferences.setRate(-1);
        Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns Unit because the rate dialog takes a Kotlin function.
     */
    private static Unit onRatingCompleted() {
        EditorPreferences.setRated(true);
        return Unit.INSTANCE;
    }

    private void setupClickListeners() {
        facebookText.setOnClickListener(this::onFacebookClick);
        twitterText.setOnClickListener(this::onTwitterClick);
        instagramText.setOnClickListener(this::onInstagramClick);
        messengerText.setOnClickListener(this::onMessengerClick);
        wechatText.setOnClickListener(this::onWechatClick);
        viberText.setOnClickListener(this::onViberClick);
        whatsappText.setOnClickListener(this::onWhatsappClick);
        // The "more" layout is looked up directly because it has no field.
        findViewById(R.id.layoutMore).setOnClickListener(this::onAnyAppClick);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share_title);
        }
    }

    private void showRateDialog() {
        int rate = EditorPreferences.getRate();
        // Returns at once after a positive or neutral answer. The dialog shows only when the
        // stored value is 0 or something else.
        if (rate == -1 || rate == 1) return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_positive, ShareActivity::onRatePositive)
                .setNegativeButton(R.string.rate_dialog_negative, ShareActivity::onRateNegative)
                .setNeutralButton(R.string.rate_dialog_neutral, this::onRateNeutral)
                .create()
                .show();
    }

    private void showRatePrompt() {
        // Passes the package id from AppConfig and the completion callback that records the
        // rating.
        RateDialog.Companion.create(
                        this,
                        AppConfig.CROSS_PROMO_PACKAGE,
                        ShareActivity::onRatingCompleted)
                .show();
    }

    @Override
    public void handleInsets(View view, Insets insets) {
        // The root gets side and bottom insets but no top padding, so the toolbar alone takes the
        // status bar height.
        view.setPadding(insets.left, 0, insets.right, insets.bottom);
        findViewById(R.id.toolbar).setPadding(0, insets.top, 0, 0);
    }

    void shareToWhatsapp() {
        ImageFileHelper.shareImage(this, imageUri, WHATSAPP_PACKAGE, this::showWhatsappToast);
    }

    void shareToInstagram() {
        ImageFileHelper.shareImage(this, imageUri, INSTAGRAM_PACKAGE, this::showInstagramToast);
    }

    void shareToMessenger() {
        ImageFileHelper.shareImage(this, imageUri, MESSENGER_PACKAGE, this::showMessengerToast);
    }

    private void shareToFacebook() {
        ImageFileHelper.shareImage(this, imageUri, FACEBOOK_PACKAGE, this::showFacebookToast);
    }

    void shareToAnyApp() {
        // Null package and null callback. What the share then targets is up to ImageFileHelper.
        ImageFileHelper.shareImage(this, imageUri, null, null);
    }

    void shareToTwitter() {
        ImageFileHelper.shareImage(this, imageUri, TWITTER_PACKAGE, this::showTwitterToast);
    }

    void shareToViber() {
        ImageFileHelper.shareImage(this, imageUri, VIBER_PACKAGE, this::showViberToast);
    }

    void shareToWechat() {
        ImageFileHelper.shareImage(this, imageUri, WECHAT_PACKAGE, this::showWechatToast);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through the dispatcher so it gets the same ad-then-finish flow as
            // back.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.actionHome) {
            // Temp files are cleared before leaving for the main screen.
            ImageFileHelper.clearTempFilesAsync(this);
            AdManager.getInstance().showInterstitialAd(this, this::openMainActivity);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the main screen class by name at run time. CLEAR_TOP together with NEW_TASK clears
     * activities above an existing instance of it. If the class is not found, the stack trace is
     * printed and this screen stays open.
     */
    protected void openMainActivity() {
        try {
            Class<?> mainActivityClass = Class.forName("vn.dravatra.background.removebg.MainActivity");
            Intent mainActivity = new Intent(this, mainActivityClass);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivity);
            finish();
            applyActivityTransition();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
