// Stand-in for the app's billing module (com.lanbenix.billing): the paywall screen (feature table, weekly and yearly options with prices, buy button) on the billing stand-in.
package com.lanbenix.billing.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanbenix.billing.BillingManager;
import com.lanbenix.billing.base.BaseBillingActivity;
import com.lanbenix.billing.billing.BillingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The yearly option is always offered, the weekly one when isOptionEnabled(). Owned purchases are
 * checked each time the screen resumes; when there are any they are acknowledged and reported to
 * onPurchaseResult.
 */
public abstract class YearlyPurchaseActivity extends BaseBillingActivity {

    private RadioButton weeklyOption;
    private RadioButton yearlyOption;
    private MediatorLiveData<Map<String, Purchase>> purchasesByProduct;

    public abstract void onPurchaseError(int code, String message);

    public abstract void onBillingInitialized();

    public abstract void onPurchaseResult(BillingResult billingResult, List<Purchase> purchases);

    public abstract String weeklyProductId();

    public abstract String yearlyProductId();

    public abstract List<String> oneTimeProductIds();

    public abstract List<String> subscriptionProductIds();

    public abstract List<FeatureItem> featureItems();

    /** Whether the weekly option is offered beside the yearly one. */
    public abstract boolean isOptionEnabled();

    @Override
    protected BillingConfig getBillingConfig() {
        return new BillingConfig(oneTimeProductIds(), subscriptionProductIds());
    }

    @Override
    protected View createContentView() {
        int pad = dp(16);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        for (FeatureItem item : featureItems()) {
            column.addView(featureRow(item));
        }

        RadioGroup options = new RadioGroup(this);
        weeklyOption = new RadioButton(this);
        weeklyOption.setId(View.generateViewId());
        weeklyOption.setVisibility(isOptionEnabled() ? View.VISIBLE : View.GONE);
        yearlyOption = new RadioButton(this);
        yearlyOption.setId(View.generateViewId());
        options.addView(weeklyOption);
        options.addView(yearlyOption);
        options.check(yearlyOption.getId());
        options.setPadding(0, pad, 0, pad);
        column.addView(options);

        Button buy = new Button(this);
        buy.setText("Continue");
        buy.setOnClickListener(v -> buy(weeklyOption.isChecked() ? weeklyProductId() : yearlyProductId()));
        column.addView(buy);

        ScrollView root = new ScrollView(this);
        root.addView(column);
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weeklyOption.setText("Weekly  " + getFormattedPrice(BillingManager.instance.findProductDetails(weeklyProductId())));
        yearlyOption.setText("Yearly  " + getFormattedPrice(BillingManager.instance.findProductDetails(yearlyProductId())));
        getPurchases().observe(this, purchases -> {
            if (!purchases.isEmpty()) {
                List<Purchase> unacknowledged = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()) {
                        unacknowledged.add(purchase);
                    }
                }
                acknowledgePurchases(unacknowledged);
                onPurchaseResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        purchases);
            }
        });
        if (isBillingReady()) {
            onBillingInitialized();
        }
    }

    /** True when any configured product is owned. */
    public boolean isPurchased() {
        return getHasOwnedProduct();
    }

    /** The owned purchases by product id. */
    public LiveData<Map<String, Purchase>> purchasesLiveData() {
        if (purchasesByProduct == null) {
            purchasesByProduct = new MediatorLiveData<>();
            purchasesByProduct.addSource(getPurchases(), purchases -> {
                Map<String, Purchase> byProduct = new HashMap<>();
                for (Purchase purchase : purchases) {
                    for (String productId : purchase.getProducts()) {
                        byProduct.put(productId, purchase);
                    }
                }
                purchasesByProduct.setValue(byProduct);
            });
        }
        return purchasesByProduct;
    }

    private void buy(String productId) {
        ProductDetails details = BillingManager.instance.findProductDetails(productId);
        if (details == null) {
            onPurchaseError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No product details for " + productId);
            return;
        }
        launchPurchase(details, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                onPurchaseResult(result, purchases);
            } else {
                onPurchaseError(result.getResponseCode(), result.getDebugMessage());
            }
        });
    }

    /** A table row: icon, title, then a mark under "Free" and under "Pro"; the header row has no title. */
    private View featureRow(FeatureItem item) {
        boolean header = item.getTitleRes() == 0;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(6), 0, dp(6));
        ImageView icon = new ImageView(this);
        if (item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
        }
        row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(this);
        title.setPadding(dp(12), 0, 0, 0);
        title.setText(header ? "Features" : getString(item.getTitleRes()));
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(mark(header ? "Free" : item.isIncludedInFree() ? "✓" : "–"));
        row.addView(mark(header ? "Pro" : "✓"));
        return row;
    }

    private TextView mark(String text) {
        TextView mark = new TextView(this);
        mark.setText(text);
        mark.setGravity(Gravity.CENTER);
        mark.setMinWidth(dp(48));
        return mark;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
