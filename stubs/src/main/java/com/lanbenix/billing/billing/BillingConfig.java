// Stand-in for the app's billing module (com.lanbenix.billing): the in-app and subscription product ids a screen sells.
package com.lanbenix.billing.billing;

import java.util.List;

public class BillingConfig {

    private final List<String> inAppProductIds;
    private final List<String> subscriptionProductIds;

    /** Set by BillingActivityLifeCycle.initialize; load() works through it. */
    BillingActivityLifeCycle lifeCycle;

    public BillingConfig(List<String> inAppProductIds, List<String> subscriptionProductIds) {
        this.inAppProductIds = inAppProductIds;
        this.subscriptionProductIds = subscriptionProductIds;
    }

    public List<String> getInAppProductIds() {
        return inAppProductIds;
    }

    public List<String> getSubscriptionProductIds() {
        return subscriptionProductIds;
    }

    /** Connects billing and loads the details of the configured products. */
    public void load() {
        lifeCycle.load();
    }
}
