/*
 * Configures the shared yearly purchase screen with this app's weekly, yearly and one-time
 * products, its feature list and its billing reactions. When billing initializes or a purchase
 * completes, the purchased state is copied into the ad switch and the stored preference. Leaving
 * the screen, by back press or by acknowledging the error dialog, goes through one back callback
 * that shows an interstitial ad and then finishes.
 */
package vn.dravatra.background.removebg.propurchase

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.lanbenix.tormezo.AdManager
import com.lanbenix.tormezo.AdsConfig
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.ui.FeatureItem
import com.lanbenix.billing.ui.YearlyPurchaseActivity
import com.cut.paste.background.changer.R
import app.prefs.AppPrefs

class ProPurchaseActivity : YearlyPurchaseActivity() {

    companion object {
        /**
         * Ignores the dialog and button id. It goes through the back dispatcher, which reaches the
         * callback registered in onCreate, so closing the error gives the same ad-then-finish exit
         * as pressing back.
         */
        private fun dismissErrorDialog(activity: ProPurchaseActivity, dialog: DialogInterface, id: Int) {
            activity.onBackPressedDispatcher.onBackPressed()
        }

        private fun syncPurchases(list: Map<String, Purchase>) {
            PurchaseCache.update(list)
        }
    }

    override fun onPurchaseError(code: Int, message: String) {
        AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
            .setCancelable(false)
            .setTitle(R.string.purchase_error)
            .setMessage(R.string.purchase_error_note)
            .setPositiveButton(android.R.string.ok) { dialog, id -> dismissErrorDialog(this, dialog, id)
            }
            .create()
            .show()
    }

    override fun onBillingInitialized() {
        AdsConfig.adsDisabled = isPurchased()
        AppPrefs.setEnabled(this, isPurchased())
        // Only while not purchased, each purchase map the live data emits is written to
        // PurchaseCache. A null live data means nothing is observed.
        if (!isPurchased()) {
            purchasesLiveData()?.observe(this) { syncPurchases(it) }
        }
    }

    override fun onPurchaseResult(billingResult: BillingResult, list: List<Purchase>?) {
        // The billing result and list are not inspected; success is judged solely by
        // isPurchased().
        if (isPurchased()) {
            AppPrefs.setEnabled(this, true)
            AdsConfig.adsDisabled = true
            // -1 is Activity.RESULT_OK. The toast uses the application context, so it can still
            // show after finish(); duration 0 is Toast.LENGTH_SHORT.
            setResult(-1)
            finish()
            Toast.makeText(
                application,
                R.string.you_have_successfully_purchased_the_subscription,
                0
            ).show()
        }
    }

    override fun weeklyProductId(): String = ProductIds.WEEKLY_PRODUCT_ID

    override fun yearlyProductId(): String = ProductIds.YEARLY_PRODUCT_ID

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The callback is enabled, so every back press is taken over here. finish() is called only
        // from the lambda passed to showInterstitialAd.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AdManager.getInstance().showInterstitialAd(this@ProPurchaseActivity) {
                    finish()
                }
            }
        })
    }

    override fun oneTimeProductIds(): List<String> = listOf(ProductIds.ONE_TIME_PRODUCT_ID)

    override fun featureItems(): List<FeatureItem> {
        return listOf(
            FeatureItem(0, 0, false),
            FeatureItem(R.drawable.ic_eraser, R.string.automatic_remover, true),
            FeatureItem(R.drawable.ic_ai, R.string.ai_cut_your_image, true),
            FeatureItem(R.drawable.ic_ads, R.string.no_ads, false),
            FeatureItem(R.drawable.ic_watermark, R.string.without_watermark, false),
        )
    }

    override fun isOptionEnabled(): Boolean = true

    override fun subscriptionProductIds(): List<String> {
        return listOf(
            ProductIds.WEEKLY_PRODUCT_ID,
            ProductIds.YEARLY_PRODUCT_ID
        )
    }
}
