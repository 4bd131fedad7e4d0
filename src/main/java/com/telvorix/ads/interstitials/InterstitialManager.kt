/*
 * Shows a controller's interstitial only when the configured interval has passed since the last
 * show and the ad is ready, and otherwise asks the controller to load. load() must run first: it
 * stores the listener, builds the main-looper handler and the deferred-load runnable, and creates
 * the controller once. destroy() tears the controller down and cancels any pending deferred load.
 * Controller callbacks are passed on to the AdListener given to load().
 */
package com.telvorix.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.telvorix.ads.InterstitialListener
import com.telvorix.ads.MoPubInterstitialController
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig

/**
 * Interstitial ad manager
 */
class InterstitialManager(private val remoteConfig: RemoteConfig) : InterstitialListener {

    /**
     * Starts at 0, so on the first check the elapsed time is the whole current epoch time and the
     * interval counts as passed.
     */
    private var lastShownTime: Long = 0
    private var adListener: AdListener? = null
    var controller: MoPubInterstitialController? = null
        private set
    private var handler: Handler? = null
    private var loadRunnable: Runnable? = null

    /**
     * Remote config gives seconds, converted here to milliseconds; for example, a value of 5 gives
     * a 5000 ms delay.
     */
    private fun getLoadDelayMillis(): Long = remoteConfig.getInterstitialLoadDelay() * 1000L
    private fun getIntervalMillis(): Long = remoteConfig.getInterstitialInterval() * 1000L

    /**
     * Example: with an interval of 60, this needs 60000 ms since the last show; a call 30000 ms
     * after a show returns false, so showIfReady loads instead.
     */
    private fun isIntervalElapsed(): Boolean = System.currentTimeMillis() - lastShownTime >= getIntervalMillis()

    private fun scheduleLoad() = handler?.postDelayed(loadRunnable!!, getLoadDelayMillis())

    fun showIfReady() {
        when {
            isIntervalElapsed() && controller?.isReady() == true -> {
                // Recorded before show() so the next interval check counts from this show.
                lastShownTime = System.currentTimeMillis()
                controller?.show()
            }
            else -> controller?.loadAd()
        }
    }

    /**
     * Each call replaces the listener, handler and runnable; the runnable reads controller at run
     * time rather than capturing it.
     */
    fun load(activity: Activity, adUnitId: String, adListener: AdListener) {
        this.adListener = adListener
        handler = Handler(Looper.getMainLooper())
        loadRunnable = Runnable { controller?.loadAd() }

        // Once created, the controller is kept until destroy(), and later activity and adUnitId
        // arguments are not used.
        if (controller == null) {
            controller = MoPubInterstitialController(activity, adUnitId, this)
        }

        when {
            // Loads after the load delay on the main looper instead of at once.
            controller?.isReady() != true -> scheduleLoad()
        }
    }

    fun destroy() {
        controller?.destroy()
        controller = null
        // Drops a load still pending from scheduleLoad so it does not run after teardown.
        handler?.removeCallbacks(loadRunnable!!)
    }

    override fun onInterstitialLoaded() {
        adListener?.onAdLoaded()
    }

    override fun onInterstitialShown() {
        adListener?.onAdShown()
    }

    override fun onInterstitialDismissed() {
        adListener?.onAdDismissed()
    }
}
