/*
 * Owns one MoPubView banner that is created and loaded at construction with autorefresh off.
 * detachBanner() hands that same view out, free of any parent and with autorefresh on, for a
 * screen to attach. reload() pulls it back out of its container, turns autorefresh off and loads
 * again. A failed load is retried on the main looper after a delay from remote config.
 */
package com.telvorix.ads.mrecs

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.telvorix.ginrummyandroid.remoteconfig.RemoteConfig

/**
 * Manager for MREC show/hide
 */
class MRecManager(
    context: Context,
    private val remoteConfig: RemoteConfig
) : MoPubView.BannerAdListener {

    private var banner = createBanner(context)
    private val handler = Handler(Looper.getMainLooper())

    private fun getReloadDelayMillis(): Long = remoteConfig.getMRecReloadDelay() * 1000L

    fun reload() {
        (banner.parent as? ViewGroup)?.removeView(banner)
        banner.setAutorefreshEnabled(false)
        banner.loadAd()
    }

    /**
     * Each failure posts one retry on the stored banner rather than the parameter; for example, a
     * config value of 10 retries after 10000 ms, and repeated failures keep rescheduling.
     */
    override fun onBannerFailed(banner: MoPubView, moPubErrorCode: MoPubErrorCode?) {
        handler.postDelayed({
            this@MRecManager.banner.loadAd()
        }, getReloadDelayMillis())
    }

    override fun onBannerLoaded(banner: MoPubView?) {

    }

    override fun onBannerExpanded(banner: MoPubView?) {

    }

    override fun onBannerCollapsed(banner: MoPubView?) {

    }

    override fun onBannerClicked(banner: MoPubView?) {

    }

    private fun createBanner(context: Context) : MoPubView {
        return MoPubView(context).apply {
            adUnitId = "YOUR_MREC_AD_UNIT_ID"
            setBannerAdListener(this@MRecManager)
            setAutorefreshEnabled(false)
            loadAd()
        }
    }

    /**
     * Returns the view still owned by this manager, so a later reload() or detachBanner() removes
     * it from wherever the caller put it.
     */
    fun detachBanner(): MoPubView {
        return banner.also {
            (it.parent as? ViewGroup)?.removeView(it)
            it.setAutorefreshEnabled(true)
        }
    }
}
