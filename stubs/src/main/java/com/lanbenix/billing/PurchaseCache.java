// Stand-in for the app's billing module (com.lanbenix.billing): the latest known purchases, by product id.
package com.lanbenix.billing;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

/** Written as the Kotlin object it stands for, so its members are static. */
public final class PurchaseCache {

    private static final Map<String, Purchase> purchases = new HashMap<>();

    private PurchaseCache() {
    }

    /** Replaces the cached purchases with the latest ones. */
    public static synchronized void update(Map<String, Purchase> latest) {
        purchases.clear();
        purchases.putAll(latest);
    }
}
