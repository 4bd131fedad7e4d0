/*
 * Adapts one MoPub interstitial to an InterstitialListener. The constructor creates the ad and
 * registers this controller to hear it. loadAd, show and destroy pass straight to the ad. Its
 * loaded, shown and dismissed callbacks are forwarded without the ad argument.
 */
package com.telvorix.ads

import android.app.Activity
import com.mopub.mobileads.MoPubInterstitial

/**
 * Wraps one MoPub interstitial and passes its events on to the listener.
 */
class MoPubInterstitialController(
    activity: Activity,
    adUnitId: String,
    private val listener: InterstitialListener
) : MoPubInterstitial.InterstitialAdListener {

    private val interstitial = MoPubInterstitial(activity, adUnitId).apply {
        // Registering inside apply makes this controller the ad's listener from construction
        // onwards.
        setInterstitialAdListener(this@MoPubInterstitialController)
    }

    fun isReady(): Boolean = interstitial.isReady

    fun show() {
        interstitial.show()
    }

    fun loadAd() {
        interstitial.load()
    }

    fun destroy() {
        interstitial.destroy()
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        listener.onInterstitialLoaded()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        listener.onInterstitialShown()
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        listener.onInterstitialDismissed()
    }
}
