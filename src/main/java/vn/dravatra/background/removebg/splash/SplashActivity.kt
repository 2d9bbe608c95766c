/*
 * Configures a base splash activity that can show a language picker, onboarding pages, splash ads
 * and billing, supplying its content and reacting to its hooks. initData sets up helper singletons
 * and starts an asynchronous Firebase Remote Config fetch, whose results later set ad timing and
 * the exit-ad flag. Language and onboarding completion are stored in AppPreferences and decide
 * whether those screens show again. When billing is ready, the purchase state disables ads and is
 * saved in AppPrefs, which startMainScreen reads to decide whether to stack the purchase screen on
 * top of MainActivity.
 */
package vn.dravatra.background.removebg.splash

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Intent
import com.lanbenix.tormezo.AdManager
import com.lanbenix.tormezo.AdsConfig
import com.lanbenix.tormezo.AdsInitializer
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.languagepicker.model.OnboardingItem
import com.lanbenix.languagepicker.splash.BaseSplashWithOnboardingActivity
import com.cut.paste.background.changer.R
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.solvenor.catcamera.utils.ConfigLoader
import com.solvenor.catcamera.utils.PreferenceHelper
import com.solvenor.pastephoto.utils.AppPreferences
import com.solvenor.pastephoto.utils.RemoteConfigHelper
import com.solvenor.pastephoto.utils.ResourceDownloader
import app.prefs.AppPrefs
import startup.AppStartup
import vn.dravatra.background.removebg.MainActivity
import vn.dravatra.background.removebg.SessionFlagHolder
import vn.dravatra.background.removebg.propurchase.ProPurchaseActivity

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseSplashWithOnboardingActivity() {

    override fun getOnboardingItems(): ArrayList<OnboardingItem> {
        return arrayListOf(
            OnboardingItem(
                getString(R.string.ai_cut_photo_editor),
                getString(R.string.description_onboarding_1),
                R.drawable.onboarding_1
            ),
            OnboardingItem(
                getString(R.string.manual),
                getString(R.string.description_onboarding_2),
                R.drawable.onboarding_2
            ),
            OnboardingItem(
                getString(R.string.change_background),
                getString(R.string.description_onboarding_3),
                R.drawable.onboarding_3
            ),
        )
    }

    override fun initAds() {
        // The fourth argument stays true until a language has been picked, and ad events go to a
        // handler that does nothing.
        AdsInitializer.initialize(
            applicationContext,
            false,
            true,
            !AppPreferences.isLanguageSelected(),
            ::ignoreAdEvent
        )
    }

    override fun initData() {
        RemoteConfigHelper.getInstance().init(this)
        PreferenceHelper.getInstance().init(this)
        ConfigLoader.loadAll(this)
        ResourceDownloader.loadDefaultJsons(this)

        // Remote config values
        fetchRemoteConfig()
        // The fetch is asynchronous, so AppStartup.init runs before remote values have been
        // applied.
        AppStartup.init(this)
    }

    override fun onLanguageSelected() {
        AppPreferences.setLanguageSelected(true)
    }

    override fun onOnboardingCompleted() {
        AppPreferences.setOnboardingWatched(true)
    }

    override fun startMainScreen(isConsentDenied: Boolean) {
        val intent = Intent(this, MainActivity::class.java)

        // Create the TaskStackBuilder
        val ts: TaskStackBuilder = TaskStackBuilder.create(this)
            .addParentStack(MainActivity::class.java)
            .addNextIntent(intent)
        // When the stored flag is false, ProPurchaseActivity is pushed above MainActivity, so it
        // shows first and back leads to MainActivity.
        if (!AppPrefs.isEnabled(this)) {
            ts.addNextIntent(Intent(this, ProPurchaseActivity::class.java))
        }
        ts.startActivities()

        // Closes the splash once the new stack has been started.
        finish()
    }

    override fun onBillingReady() {
        AdsConfig.adsDisabled = isPurchased()
        AppPrefs.setEnabled(this, isPurchased())
        // Product details are observed only while nothing is purchased, and the observer is tied
        // to this activity's lifecycle.
        if (!isPurchased()) {
            getProductsLiveData()?.observe(this) { products -> ProductDetailsStore.update(products) }
        }
    }

    /**
     * A failure leaves AdsConfig and the stored flag as they were.
     */
    override fun onBillingFailed() {
    }

    override fun getInAppProductIds(): List<String> {
        return listOf("product_one_time")
    }

    override fun getSubscriptionIds(): List<String> {
        return listOf("premium_weekly","premium_yearly")
    }

    override fun getAppIconRes(): Int {
        return com.darsh.multipleimageselect.R.mipmap.ic_launcher
    }

    override fun getAppNameRes(): Int {
        return com.darsh.multipleimageselect.R.string.app_name
    }

    override fun shouldShowLanguagePicker(): Boolean {
        // Keeps showing the picker until onLanguageSelected has stored the choice.
        return !AppPreferences.isLanguageSelected()
    }

    override fun shouldShowOnboarding(): Boolean {
        return !AppPreferences.isOnboardingWatched()
    }

    override fun shouldShowSplashAds() = true

    // Ad events are not handled on the splash screen
    private fun ignoreAdEvent(adId: String, time: Long) {
    }

    private fun fetchRemoteConfig() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // An unmodified settings builder keeps the SDK's default fetch interval.
        val configSettings =
            FirebaseRemoteConfigSettings.Builder()
                .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // The listener is scoped to this activity, so it is removed if the activity stops before
        // the fetch completes.
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(
                this
            ) { task: Task<*> ->
                applyRemoteConfig(mFirebaseRemoteConfig, task)
            }
    }

    /**
     * Runs on success and failure alike, because the task is not checked, so values fall back to
     * those already activated or to the XML defaults.
     */
    private fun applyRemoteConfig(mFirebaseRemoteConfig: FirebaseRemoteConfig, it: Task<*>) {
        val timeShowAds: Long =
            mFirebaseRemoteConfig.getLong(
                TIME_SHOW_ADS_KEY
            )
        val timeShowDialog: Long =
            mFirebaseRemoteConfig.getLong(
                TIME_SHOW_DIALOG_KEY
            )
        AdManager.getInstance().setTimeShowAds(timeShowAds)
        AdManager.getInstance().setTimeShowDialog(timeShowDialog)
        val isShowAdsOnExit: Boolean =
            mFirebaseRemoteConfig.getBoolean(EXIT_ADS_KEY)
        SessionFlagHolder.getInstance().isEnabled = isShowAdsOnExit
    }

    companion object {
        private const val TIME_SHOW_ADS_KEY = "time_show_ads"
        private const val TIME_SHOW_DIALOG_KEY = "time_show_dialog"
        private const val EXIT_ADS_KEY = "v26_background_eraser_show_ads_exit"
    }
}
