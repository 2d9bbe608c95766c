// Stand-in for the app's billing module (com.lanbenix.billing): the product details loaded so far, by product id.
package com.lanbenix.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.Map;

/** Written as the Kotlin object it stands for, so its members are static. */
public final class ProductDetailsStore {

    private static final Map<String, ProductDetails> products = new HashMap<>();

    private ProductDetailsStore() {
    }

    /** Replaces the stored details with the latest loaded ones. */
    public static synchronized void update(Map<String, ProductDetails> loaded) {
        products.clear();
        products.putAll(loaded);
    }

    public static synchronized ProductDetails get(String productId) {
        return products.get(productId);
    }
}
