package com.telvorix.ads

/**
 * Hears what MoPubInterstitialController's interstitial does.
 */
interface InterstitialListener {
    fun onInterstitialLoaded()
    fun onInterstitialShown()
    fun onInterstitialDismissed()
}
