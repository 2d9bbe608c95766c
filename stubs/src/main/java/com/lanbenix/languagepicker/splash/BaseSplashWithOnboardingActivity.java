// Stand-in for the app's language and onboarding module (com.lanbenix.languagepicker): the splash screen that sets up ads, data and billing, then shows the language list and the onboarding pages before the main screen.
package com.lanbenix.languagepicker.splash;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.ProductDetails;
import com.lanbenix.billing.BillingManager;
import com.lanbenix.billing.billing.BillingActivityLifeCycle;
import com.lanbenix.billing.billing.BillingConfig;
import com.lanbenix.languagepicker.model.OnboardingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Steps, each shown in place of the last: the splash (app icon and name) while initAds, initData
 * and billing run; the language list when shouldShowLanguagePicker(); the onboarding pages when
 * shouldShowOnboarding(); then startMainScreen(false). There is no consent form, so consent is
 * never denied, and no ad service, so no splash ad is shown whatever shouldShowSplashAds() says.
 * The chosen language is only reported to onLanguageSelected(): the app has English strings only.
 */
public abstract class BaseSplashWithOnboardingActivity extends AppCompatActivity {

    /** The languages offered, by their own names. */
    private static final String[] LANGUAGES = {"English", "Español", "Français", "Deutsch", "Português",
            "Tiếng Việt", "हिन्दी", "日本語"};

    private BillingActivityLifeCycle billing;
    private BillingConfig billingConfig;

    protected abstract ArrayList<OnboardingItem> getOnboardingItems();

    protected abstract void initAds();

    protected abstract void initData();

    protected abstract void onLanguageSelected();

    protected abstract void onOnboardingCompleted();

    protected abstract void startMainScreen(boolean isConsentDenied);

    protected abstract void onBillingReady();

    protected abstract void onBillingFailed();

    protected abstract List<String> getInAppProductIds();

    protected abstract List<String> getSubscriptionIds();

    protected abstract int getAppIconRes();

    protected abstract int getAppNameRes();

    protected abstract boolean shouldShowLanguagePicker();

    protected abstract boolean shouldShowOnboarding();

    protected abstract boolean shouldShowSplashAds();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash();
        initAds();
        initData();
        startBilling();
        if (shouldShowLanguagePicker()) {
            showLanguagePicker();
        } else {
            afterLanguage();
        }
    }

    /** True when any of the app's products is owned. */
    protected boolean isPurchased() {
        for (String productId : allProductIds()) {
            if (BillingManager.instance.isOwned(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The loaded product details by product id. */
    protected LiveData<Map<String, ProductDetails>> getProductsLiveData() {
        return billing.getProductDetailsLiveData();
    }

    private void startBilling() {
        billingConfig = new BillingConfig(getInAppProductIds(), getSubscriptionIds());
        billing = new BillingActivityLifeCycle(this, getApplication());
        billing.initialize(billingConfig);
        billingConfig.load();
        if (billing.isBillingReady()) {
            onBillingReady();
        } else {
            onBillingFailed();
        }
    }

    private List<String> allProductIds() {
        List<String> ids = new ArrayList<>(billingConfig.getInAppProductIds());
        ids.addAll(billingConfig.getSubscriptionProductIds());
        return ids;
    }

    private void showSplash() {
        LinearLayout column = column();
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(this);
        icon.setImageResource(getAppIconRes());
        column.addView(icon, new LinearLayout.LayoutParams(dp(96), dp(96)));
        column.addView(text(getString(getAppNameRes()), 22));
        setContentView(column);
    }

    private void showLanguagePicker() {
        LinearLayout column = column();
        column.addView(text("Choose your language", 22));
        for (String language : LANGUAGES) {
            TextView row = text(language, 18);
            row.setPadding(0, dp(12), 0, dp(12));
            row.setOnClickListener(v -> {
                onLanguageSelected();
                afterLanguage();
            });
            column.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    private void afterLanguage() {
        ArrayList<OnboardingItem> items = shouldShowOnboarding() ? getOnboardingItems() : new ArrayList<>();
        if (items.isEmpty()) {
            startMainScreen(false);
        } else {
            showOnboardingPage(items, 0);
        }
    }

    private void showOnboardingPage(List<OnboardingItem> items, int index) {
        OnboardingItem item = items.get(index);
        boolean last = index == items.size() - 1;
        LinearLayout column = column();
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(this);
        image.setImageResource(item.getImage());
        image.setAdjustViewBounds(true);
        column.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(240)));
        column.addView(text(item.getTitle(), 22));
        column.addView(text(item.getDescription(), 16));
        Button next = new Button(this);
        next.setText(last ? "Start" : "Next");
        next.setOnClickListener(v -> {
            if (last) {
                onOnboardingCompleted();
                startMainScreen(false);
            } else {
                showOnboardingPage(items, index + 1);
            }
        });
        column.addView(next);
        setContentView(column);
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(24), dp(24), dp(24), dp(24));
        return column;
    }

    private TextView text(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, dp(8), 0, dp(8));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
