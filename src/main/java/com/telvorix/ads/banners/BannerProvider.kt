package com.telvorix.ads.banners

/**
 * The ad network whose banner BannerAdView shows.
 */
enum class BannerProvider {
    MOPUB,
    ADMOB
}
