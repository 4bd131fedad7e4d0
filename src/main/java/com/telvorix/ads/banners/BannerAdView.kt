package com.telvorix.ads.banners

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.mopub.mobileads.MoPubView

/**
 * One banner slot holding a MoPub and an AdMob banner. The provider decides which one loads and
 * shows.
 */
class BannerAdView(context: Context) : FrameLayout(context) {

    val mopubAdView = MoPubView(context)
    val googleAdView = AdView(context)

    /**
     * A new provider loads its own banner; it shows once a banner has loaded.
     */
    var bannerProvider = BannerProvider.MOPUB
        set(value) {
            if (field != value) {
                field = value
                refresh()
            }
        }

    fun setupAdView() {
        addView(mopubAdView)
        addView(googleAdView)
        googleAdView.visibility = View.GONE
    }

    fun setupListeners(mopubListener: MoPubView.BannerAdListener, googleListener: AdListener) {
        mopubAdView.setBannerAdListener(mopubListener)
        googleAdView.setAdListener(googleListener)
    }

    /**
     * Sets the MoPub unit and loads the first banner.
     */
    fun setIds(unitId: String) {
        mopubAdView.adUnitId = unitId
        googleAdView.adUnitId = ADMOB_BANNER_AD_UNIT_ID
        refresh()
    }

    /**
     * Loads a new banner from the current provider.
     */
    fun refresh() {
        when (bannerProvider) {
            BannerProvider.MOPUB -> mopubAdView.loadAd()
            BannerProvider.ADMOB -> googleAdView.loadAd(AdRequest.Builder().build())
        }
    }

    fun pause() {
        mopubAdView.setAutorefreshEnabled(false)
        googleAdView.pause()
    }

    fun destroy() {
        mopubAdView.destroy()
        googleAdView.destroy()
    }

    fun onBannerLoaded() {
        mopubAdView.visibility = if (bannerProvider == BannerProvider.MOPUB) View.VISIBLE else View.GONE
        googleAdView.visibility = if (bannerProvider == BannerProvider.ADMOB) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ADMOB_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID"
    }
}
