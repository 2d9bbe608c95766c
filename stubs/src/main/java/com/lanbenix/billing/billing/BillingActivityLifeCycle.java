// Stand-in for the app's billing module (com.lanbenix.billing): an activity's billing session; there is no Play Billing service, so it answers unpaid (no product details load, nothing can be bought).
package com.lanbenix.billing.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanbenix.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Product details and owned purchases are read from BillingManager; the owned purchases again
 * each time the activity resumes.
 */
public class BillingActivityLifeCycle {

    /** Told the result of a purchase flow. */
    public interface PurchaseCallback {
        void onPurchaseResult(BillingResult billingResult, List<Purchase> purchases);
    }

    private BillingConfig config;
    private boolean billingReady;
    private boolean productsLoaded;
    private final MutableLiveData<List<Purchase>> purchaseUpdates = new MutableLiveData<>();
    private final MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();

    /** The application would hold the billing client; there is none here. */
    public BillingActivityLifeCycle(AppCompatActivity activity, Application application) {
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                refreshPurchases();
            }
        });
    }

    public void initialize(BillingConfig config) {
        this.config = config;
        config.lifeCycle = this;
    }

    public BillingConfig getConfig() {
        return config;
    }

    /** Connects (the local store answers at once) and loads the configured products' details. */
    void load() {
        billingReady = true;
        Map<String, ProductDetails> loaded = new HashMap<>();
        List<ProductDetails> found = new ArrayList<>(
                queryProductDetailsList(config.getInAppProductIds(), BillingClient.ProductType.INAPP).blockingGet());
        found.addAll(queryProductDetailsList(config.getSubscriptionProductIds(), BillingClient.ProductType.SUBS).blockingGet());
        for (ProductDetails details : found) {
            loaded.put(details.getProductId(), details);
        }
        productsLoaded = !loaded.isEmpty();
        productDetailsLiveData.postValue(loaded);
    }

    /** Reads the owned purchases once. */
    public Completable subscribeEvents() {
        return Completable.fromAction(this::refreshPurchases);
    }

    public Completable acknowledge(List<Purchase> purchases) {
        return Completable.fromAction(() -> {
            for (Purchase purchase : purchases) {
                BillingManager.instance.acknowledge(purchase);
            }
        });
    }

    /** There is no Play purchase sheet here, so the flow ends at once as BILLING_UNAVAILABLE. */
    public void launchPurchase(ProductDetails productDetails, PurchaseCallback callback) {
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("No billing service to buy " + productDetails.getProductId())
                .build();
        if (callback != null) {
            callback.onPurchaseResult(result, null);
        }
    }

    public boolean isBillingReady() {
        return billingReady;
    }

    public boolean isProductsLoaded() {
        return productsLoaded;
    }

    public void refreshPurchases() {
        purchasesLiveData.postValue(BillingManager.instance.getPurchases());
    }

    /** Purchases made through launchPurchase; none can be made here. */
    public LiveData<List<Purchase>> getPurchaseUpdates() {
        return purchaseUpdates;
    }

    public LiveData<Map<String, ProductDetails>> getProductDetailsLiveData() {
        return productDetailsLiveData;
    }

    public LiveData<List<Purchase>> getPurchasesLiveData() {
        return purchasesLiveData;
    }

    public Single<ProductDetails> queryProductDetails(String productId, @BillingClient.ProductType String productType) {
        return queryProductDetailsList(List.of(productId), productType).map(list -> {
            if (list.isEmpty()) {
                throw new NoSuchElementException("No product details for " + productId);
            }
            return list.get(0);
        });
    }

    public Single<List<ProductDetails>> queryProductDetailsList(List<String> productIds,
                                                                @BillingClient.ProductType String productType) {
        return Single.fromCallable(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (String productId : productIds) {
                ProductDetails details = BillingManager.instance.findProductDetails(productId);
                if (details != null && details.getProductType().equals(productType)) {
                    found.add(details);
                }
            }
            return found;
        });
    }

    /** The base plan's price: the last pricing phase of the first offer. */
    public String getSubscriptionPrice(ProductDetails productDetails) {
        List<ProductDetails.PricingPhase> phases = pricingPhases(productDetails);
        return phases.isEmpty() ? null : phases.get(phases.size() - 1).getFormattedPrice();
    }

    /** The billing period (ISO 8601, e.g. "P3D") of the first offer's free phase, or null. */
    public String getFreeTrialPeriod(ProductDetails productDetails) {
        for (ProductDetails.PricingPhase phase : pricingPhases(productDetails)) {
            if (phase.getPriceAmountMicros() == 0) {
                return phase.getBillingPeriod();
            }
        }
        return null;
    }

    private static List<ProductDetails.PricingPhase> pricingPhases(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return List.of();
        }
        return offers.get(0).getPricingPhases().getPricingPhaseList();
    }
}
