// Stand-in for the app's billing module (com.lanbenix.billing): the owned purchases; with no Play Billing service nothing is owned until a test records a purchase.
package com.lanbenix.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Written as the Kotlin object it stands for, so callers reach it as BillingManager.instance. */
public class BillingManager {

    public static final BillingManager instance = new BillingManager();

    /** Owned purchases by product id, in the order they were made. */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private BillingManager() {
    }

    public synchronized boolean isOwned(String productId) {
        return purchases.containsKey(productId);
    }

    /** The product's details, or null when none were loaded (always, as there is no Play service here). */
    public ProductDetails findProductDetails(String productId) {
        return ProductDetailsStore.get(productId);
    }

    public synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases.values());
    }

    /**
     * Records a finished, not yet acknowledged purchase of the product, as the Play service would
     * after the user paid. Nothing in the app calls this: only a test does.
     */
    public synchronized void setOwned(String productId) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", "token-" + productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("acknowledged", false);
            purchases.put(productId, new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks an owned purchase acknowledged. */
    public synchronized void acknowledge(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            for (String productId : purchase.getProducts()) {
                purchases.put(productId, new Purchase(json.toString(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
