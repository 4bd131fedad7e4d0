/*
 * Manages one shared banner view that can serve MoPub or AdMob, reusing it across containers and
 * contexts. show() creates the view lazily, moves it into the given container and rebinds its
 * Context. MoPub events arrive through this class's own callbacks and AdMob events through
 * googleListener. Each failure runs updateBannerProvider, which may move the view from MoPub to
 * AdMob. destroy drops the view and listeners, so the next show builds a new one.
 */
package com.telvorix.ads.banners

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.telvorix.ads.R
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig

class BannerManager(
    private val remoteConfig: RemoteConfig
) : MoPubView.BannerAdListener {

    //Listeners
    private val listeners = arrayListOf<Listener>()

    /**
     * AdMob events reach the view and the provider check but not the registered Listeners.
     */
    private val googleListener = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) = updateBannerProvider()
        override fun onAdLoaded() = notifyLoaded()
    }

    //Banner
    private var adView: BannerAdView? = null

    //Ad Duration
    private val switchThresholdMillis: Long
        get() = remoteConfig.getSwitchThresholdMinutes() * 60 * 1000

    /**
     * Refreshes first, then switches MoPub to AdMob once the session reaches the threshold: 5
     * configured minutes give 5*60*1000 = 300000 ms, so a 299999 ms session stays on MoPub.
     * Nothing here switches back to MoPub.
     */
    private fun updateBannerProvider() {
        adView?.refresh()
        if (remoteConfig.isBannerSwitchEnabled()) {
            if (adView?.bannerProvider == BannerProvider.MOPUB) {
                val duration = SessionDurationTracker.getInstance().getDuration()
                if (duration >= switchThresholdMillis) {
                    adView?.bannerProvider = BannerProvider.ADMOB
                }
            }
        }
    }

    private fun notifyLoaded() {
        adView?.onBannerLoaded()
    }

    override fun onBannerClicked(banner: MoPubView?) {
        Log.d(TAG, "onBannerClicked")
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        Log.d(TAG, "onBannerCollapsed")
    }

    override fun onBannerExpanded(banner: MoPubView?) {
        Log.d(TAG, "onBannerExpanded")
    }

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        Log.d(TAG, "onBannerFailed $errorCode")
        // Listeners hear of the failure before the provider check runs.
        listeners.forEach {
            it.onFailed()
        }
        updateBannerProvider()
    }

    override fun onBannerLoaded(banner: MoPubView?) {
        Log.d(TAG, "onBannerLoaded")
        listeners.forEach {
            it.onLoaded()
        }
        notifyLoaded()
    }

    fun addListener(listener: Listener) {
        // Duplicates are found by equality, so a Listener added twice is still called once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun pause() {
        adView?.pause()
    }

    fun refresh() {
        adView?.refresh()
    }

    fun show(
        context: Context,
        bannerContainer: ViewGroup,
        unitId: String
    ) {
        // Later calls reuse the existing view, so a new unitId has no effect until destroy clears
        // it.
        if (adView == null) {
            adView = createAdView(context, unitId)
        }
        // The view is attached first, then rebound to the Context if it differs.
        addToContainer(bannerContainer)
        updateContext(context)
    }

    fun destroy() {
        adView?.destroy()
        // Clearing the field lets the next show() build a fresh view; listeners must be added
        // again.
        adView = null
        listeners.clear()
    }

    private fun createAdView(
        context: Context,
        unitId: String
    ): BannerAdView {
        val adView = BannerAdView(context)
        adView.id = R.id.banner_ad
        adView.setupAdView()
        // This manager is the MoPub listener and googleListener the AdMob one, so both providers
        // report back here.
        adView.setupListeners(this, googleListener)
        adView.setIds(unitId)
        return adView
    }

    private fun addToContainer(bannerContainer: ViewGroup) {
        val resources = bannerContainer.resources
        (adView?.parent as? ViewGroup)?.removeView(adView)
        bannerContainer.addView(
            adView,
            FrameLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.adWidth),
                resources.getDimensionPixelSize(R.dimen.adHeight),
                Gravity.LEFT
            )
        )
        // MoPub autorefresh is turned on each time the view is attached.
        adView?.mopubAdView?.setAutorefreshEnabled(true)
    }

    private fun updateContext(context: Context) {
        // Compared by equality; a view already holding this Context skips the reflection swap.
        if (adView?.context != context) {
            adView?.swapContexts(context)
        }
    }

    companion object {
        private const val TAG = "BannerManager"
    }

    interface Listener {
        fun onLoaded()
        fun onFailed()
    }
}
