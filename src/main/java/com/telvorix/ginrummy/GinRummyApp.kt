/*
 * Sets up the app on start: fonts, Koin dependency injection, crash and tracking reporters, the ad
 * SDKs, a remote config fetch, session tracking and billing. The order in onCreate matters,
 * because initSdks, loadRemoteConfig and initInAppBilling resolve their objects through Koin and
 * so need startKoin to have run first. Session tracking shares one runnable on the main looper:
 * any activity pause schedules the session end 3000 ms later, and any activity create, start or
 * resume cancels it.
 */
package com.telvorix.ginrummy

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.telvorix.ads.adsModule
import com.telvorix.ads.banners.SessionDurationTracker
import com.telvorix.ads.mrecs.MRecManager
import com.telvorix.androidgamesdk.activities.GameConfig
import com.telvorix.ginrummyandroid.activities.CrashReporter
import com.telvorix.ginrummyandroid.activities.GinRummyGameApp
import com.telvorix.ginrummyandroid.activities.TrackingReporter
import com.telvorix.ginrummyandroid.analytics.analyticsModule
import com.telvorix.ginrummyandroid.iab.InAppBilling
import com.telvorix.ginrummyandroid.iab.iabModule
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig
import com.telvorix.ginrummyandroid.remoteconfig.remoteConfigModule
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent.get

/**
 * Application class
 */
class GinRummyApp : GinRummyGameApp() {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The same instance is both posted and removed, so removeCallbacks can cancel it.
     */
    private val applicationLeftRunnable = Runnable { SessionDurationTracker.getInstance().endSession() }

    private fun initSdks() {
        // Skips MoPub setup if the SDK is already initialized.
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(this,
                SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build(), null)
        }
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        AppLovinSdk.initializeSdk(this)
        get(MRecManager::class.java) // create the mrec on app startup
    }

    private fun initReporters() {
        CrashReporter.initCrashlytics(this)
        TrackingReporter.initialize(this)
    }

    private fun initCalligraphy() {
        with(ViewPump) {
            init(builder()
                .addInterceptor(CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Optima.TTF")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build())
        }
    }

    /**
     * Registers the four modules with the application context; every Koin get in this class
     * depends on this having run.
     */
    private fun initDependencyInjection() {
        startKoin {
            androidContext(this@GinRummyApp)
            modules(
                listOf(remoteConfigModule, adsModule, analyticsModule, iabModule)
            )
        }
    }

    /**
     * Starts with no billing listener; BaseBannerMRecActivity sets its own in onResume.
     */
    private fun initInAppBilling() {
        get(InAppBilling::class.java).setListener(null)
    }

    private fun loadRemoteConfig() {
        remoteConfig.fetch()
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * When moving between screens, the old activity's pause posts the end and the new activity's
     * create or resume cancels it; when the app is left, nothing cancels it and endSession runs.
     */
    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            mainHandler.removeCallbacks(applicationLeftRunnable)
        }

        override fun onActivityStarted(activity: Activity) {
            mainHandler.removeCallbacks(applicationLeftRunnable)
        }

        override fun onActivityResumed(activity: Activity) {
            mainHandler.removeCallbacks(applicationLeftRunnable)
        }

        override fun onActivityPaused(activity: Activity) {
            // Posted again on every pause; one removeCallbacks clears every pending copy.
            mainHandler.postDelayed(applicationLeftRunnable, 3000L)
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}

    }

    /**
     * Resolved from Koin on each access, not cached in a field.
     */
    val remoteConfig: RemoteConfig
        get() = get(RemoteConfig::class.java)

    /**
     * Fonts go first, then Koin, and everything after that resolves through Koin.
     */
    override fun onCreate() {
        super.onCreate()
        initCalligraphy()
        initDependencyInjection()
        initReporters()
        initSdks()
        loadRemoteConfig()
        registerLifecycleCallbacks()
        initInAppBilling()
    }

    override fun createConfig(): GameConfig = GinRummyConfig(this)
}
