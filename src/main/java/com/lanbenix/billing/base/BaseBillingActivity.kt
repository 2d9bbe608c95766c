package com.lanbenix.billing.base

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.billing.BillingManager
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.billing.BillingConfig
import com.lanbenix.billing.ext.EdgeToEdgeHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.Period

/**
 * Base Activity for billing-related screens.
 *
 * Provides:
 * - Automatic [BillingActivityLifeCycle] initialization via [billingConfig]
 * - Edge-to-edge window insets handling with debounce
 * - Helper methods for product queries and purchase flow
 * - LiveData observers for reactive UI updates
 *
 * Subclasses must:
 * 1. Implement [billingConfig] to return product IDs
 * 2. Inflate their layout in [createContentView]
 *
 * @see BillingActivityLifeCycle
 * @see BillingConfig
 */
abstract class BaseBillingActivity : AppCompatActivity() {

    /** ActivityLifeCycle for billing operations - initialized in [onCreate] */
    protected var billingActivityLifeCycle: BillingActivityLifeCycle? = null

    /**
     * Billing configuration - provided by subclass.
     * Contains list of in-app and subscription product IDs.
     */
    protected abstract val billingConfig: BillingConfig

    /** Debounce handler for window insets - prevents rapid re-triggers */
    protected val debounceHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest scheduled runnable so that a new insets pass or onDestroy can cancel it.
     */
    protected var debouncedLoadBannerRunnable: Runnable? = null

    companion object {
        private const val TAG = "BaseBillingActivity"
        /** Debounce delay in milliseconds for window insets callback */
        const val DEBOUNCE_DELAY_MS = 100L
    }

    /**
     * Called during [onCreate] to get the root view for content setup.
     * Subclass must inflate their layout and return the root view.
     *
     * Example:
     * ```kotlin
     * override fun createContentView(): View {
     *     binding = ActivityMyBinding.inflate(layoutInflater)
     *     return binding.root
     * }
     * ```
     *
     * @return The root view of the inflated layout
     */
    protected abstract fun createContentView(): View

    /**
     * Called once window insets have settled (debounced), while the activity is still alive.
     */
    protected open fun onDebouncedLoad() {
        // Override in subclass to handle debounced load logic
    }

    /**
     * Set up a transparent status bar and navigation bar drawn behind the content.
     */
    protected fun setImmersiveStatusBar(isLightTextStatus: Boolean) {
        // statusBarColor is honoured only when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags change before the colours.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Assigning systemUiVisibility replaces every earlier flag rather than adding to them.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // light status bar: dark icons over a light background
        if (isLightTextStatus) window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    /**
     * Apply window insets for edge-to-edge display.
     * In portrait, sets the scroll view's bottom margin to the system bar inset;
     * otherwise applies the default edge-to-edge handling.
     *
     * @param rootView The root view to apply insets to
     * @param scrollView Optional scroll view that needs bottom margin adjustment
     * @param fakeView View to match height with scroll view
     */
    protected fun applyEdgeToEdgeInsets(
        rootView: View,
        scrollView: View?,
        fakeView: View
    ) {
        // Orientation is checked only when this is called. In portrait the listener is installed;
        // otherwise EdgeToEdgeHelper handles the insets.
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        if (isPortrait) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
                val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                scrollView?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = systemBars.bottom
                }

                // Posting lets the new bottom margin be laid out before the height is read. A
                // height of 0 before the first layout leaves fakeView unchanged.
                scrollView?.post {
                    if (scrollView.height > 0) {
                        (fakeView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            height = scrollView.height
                        }.let { fakeView.layoutParams = it }
                    }
                }
                // Debounce: cancel any pending callback and schedule new one
                debouncedLoadBannerRunnable?.let { debounceHandler.removeCallbacks(it) }
                // Each insets dispatch replaces the pending runnable, so onDebouncedLoad runs
                // once, 100 ms after the last dispatch. It is skipped if the activity is finishing
                // or destroyed by then.
                debouncedLoadBannerRunnable = Runnable {
                    if (!isFinishing && !isDestroyed) {
                        onDebouncedLoad()
                    }
                }
                // The !! cannot fail here, because the runnable was assigned just above on the
                // same thread.
                debounceHandler.postDelayed(debouncedLoadBannerRunnable!!, DEBOUNCE_DELAY_MS)
                // Consuming the insets stops them from reaching child views.
                WindowInsetsCompat.CONSUMED
            }
        } else {
            EdgeToEdgeHelper.applyEdgeToEdge(rootView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set content view from subclass
        setContentView(createContentView())

        // Initialize ActivityLifeCycle with config from subclass
        billingActivityLifeCycle = BillingActivityLifeCycle(this, application).apply {
            // billingConfig is read here, so a subclass must be able to return it once
            // super.onCreate has run.
            initialize(billingConfig)
        }

        // config is loaded only after initialize has received it.
        billingActivityLifeCycle?.config?.load()
    }

    override fun onDestroy() {
        // Cancel any pending debounced callback
        debouncedLoadBannerRunnable?.let { debounceHandler.removeCallbacks(it) }
        // Pending callbacks are removed before the activity is torn down.
        super.onDestroy()
    }

    // ==================== Billing Events ====================

    @SuppressLint("AutoDispose")
    protected fun subscribeBillingEvents() {
        // Nothing happens when billingActivityLifeCycle is null. The observer ignores completion
        // and errors, and the returned Disposable is not kept.
        billingActivityLifeCycle?.subscribeEvents()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(BillingEventsObserver())
    }

    private class BillingEventsObserver : CompletableObserver {
        override fun onSubscribe(d: Disposable) {}

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }
    }

    // ==================== Purchase Acknowledgment ====================

    @SuppressLint("AutoDispose")
    protected fun acknowledgePurchases(purchases: List<Purchase>?) {
        // A null list acknowledges nothing.
        purchases?.let {
            billingActivityLifeCycle?.acknowledge(it)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(PurchaseAcknowledgeObserver())
        }
    }

    private class PurchaseAcknowledgeObserver : CompletableObserver {
        override fun onSubscribe(d: Disposable) {}
        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }
    }

    // ==================== Launch Purchase ====================

    /**
     * Launch purchase flow for a product.
     * Convenience method that delegates to [BillingActivityLifeCycle].
     *
     * @param productDetails The product to purchase
     * @param callback Callback for purchase result
     */
    protected fun launchPurchase(
        productDetails: ProductDetails?,
        callback: BillingActivityLifeCycle.PurchaseCallback?
    ) {
        // When billingActivityLifeCycle is null the safe call skips the whole call, so the !! is
        // not evaluated. Otherwise a null productDetails throws NullPointerException.
        billingActivityLifeCycle?.launchPurchase(productDetails!!, callback)
    }

    // ==================== Helper Methods ====================

    /**
     * Check if BillingClient is ready and can query products.
     */
    protected val isBillingReady: Boolean
        get() = billingActivityLifeCycle?.isBillingReady == true

    /**
     * Check if product details have been loaded from Google Play.
     */
    protected val isProductsLoaded: Boolean
        get() = billingActivityLifeCycle?.isProductsLoaded == true

    /**
     * Refresh purchase data from Google Play.
     */
    protected fun refreshPurchases() {
        billingActivityLifeCycle?.refreshPurchases()
    }

    /**
     * Check if user has any owned product.
     * Iterates through all configured product IDs and checks ownership in BillingManager.
     *
     * @return true if user owns at least one product
     */
    protected val hasOwnedProduct: Boolean
        get() {
            // Before onCreate has set up billing, this reports no ownership.
            val config = billingActivityLifeCycle?.config ?: return false
            // A product listed in both sets is simply checked twice.
            val allProductIds = config.inAppProductIds + config.subscriptionProductIds
            return allProductIds.any { BillingManager.instance.isOwned(it) }
        }

    // ==================== LiveData Observers ====================

    protected val purchaseUpdates: LiveData<List<Purchase>>?
        get() = billingActivityLifeCycle?.purchaseUpdates

    protected val productDetailsLiveData: LiveData<Map<String, ProductDetails>>?
        get() = billingActivityLifeCycle?.productDetailsLiveData

    protected val purchases: LiveData<List<Purchase>>?
        get() = billingActivityLifeCycle?.purchasesLiveData

    // ==================== Product Queries ====================

    protected fun queryProductDetails(
        productId: String,
        @BillingClient.ProductType productType: String
    ): Single<ProductDetails>? {
        return billingActivityLifeCycle?.queryProductDetails(productId, productType)
    }

    protected fun queryProductDetailsList(
        productIds: List<String>,
        @BillingClient.ProductType productType: String
    ): Single<List<ProductDetails>>? {
        return billingActivityLifeCycle?.queryProductDetailsList(productIds, productType)
    }

    // ==================== Formatting Helpers ====================

    /**
     * Get formatted price string for a product.
     */
    protected fun getFormattedPrice(productDetails: ProductDetails?): String {
        // "Unavailable" is returned for null details, a missing one-time offer, or a missing
        // subscription price.
        if (productDetails == null) return "Unavailable"
        return if (productDetails.productType == BillingClient.ProductType.INAPP) {
            productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "Unavailable"
        } else {
            billingActivityLifeCycle?.getSubscriptionPrice(productDetails) ?: "Unavailable"
        }
    }

    protected fun getFreeTrialDaysById(productId: String): Int {
        // Products not found in BillingManager, or with no trial period, give 0 days.
        val productDetails = BillingManager.instance.findProductDetails(productId)
        return if (productDetails != null) {
            val period: String? = billingActivityLifeCycle?.getFreeTrialPeriod(productDetails)
            if (!TextUtils.isEmpty(period)) {
                // java.time.Period needs API 26; older devices use the threetenbp backport, which
                // parses the same way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only the days field is returned: "P3D" gives 3 and "P1W" gives 7, but "P1M"
                    // gives 0 because months are not turned into days. A malformed string throws
                    // DateTimeParseException.
                    Period.parse(period).days
                } else {
                    org.threeten.bp.Period.parse(period).days
                }
            } else 0
        } else 0
    }

    protected fun getFreeTrialDays(productDetails: ProductDetails?): Int {
        return if (productDetails != null) {
            val period: String? = billingActivityLifeCycle?.getFreeTrialPeriod(productDetails)
            if (!TextUtils.isEmpty(period)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Same days-only rule as getFreeTrialDaysById: "P1W" gives 7, "P1M" gives 0.
                    Period.parse(period).days
                } else {
                    org.threeten.bp.Period.parse(period).days
                }
            } else 0
        } else 0
    }
}
