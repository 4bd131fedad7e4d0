package com.telvorix.ads.interstitials

/**
 * Hears InterstitialManager's interstitial; a screen overrides only what it wants.
 */
abstract class AdListener {
    open fun onAdRequested() {}
    open fun onAdLoaded() {}
    open fun onAdFailed() {}
    open fun onAdShown() {}
    open fun onAdDismissed() {}
}
