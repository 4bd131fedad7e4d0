package com.telvorix.ginrummyandroid.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Ad timing values from remote config. The defaults hold until a fetch brings other values.
 */
class RemoteConfig(private val remoteConfig: FirebaseRemoteConfig) {

    init {
        remoteConfig.setDefaults(
            mapOf<String, Any>(
                SWITCH_THRESHOLD_MINUTES to 5L,
                BANNER_SWITCH_ENABLED to true,
                INTERSTITIAL_LOAD_DELAY to 30L,
                INTERSTITIAL_INTERVAL to 180L,
                MREC_RELOAD_DELAY to 15L
            )
        )
    }

    fun fetch() {
        remoteConfig.fetchAndActivate()
    }

    /**
     * Session minutes after which a failing MoPub banner gives way to AdMob.
     */
    fun getSwitchThresholdMinutes(): Long = remoteConfig.getLong(SWITCH_THRESHOLD_MINUTES)

    fun isBannerSwitchEnabled(): Boolean = remoteConfig.getBoolean(BANNER_SWITCH_ENABLED)

    /**
     * Seconds before an interstitial load.
     */
    fun getInterstitialLoadDelay(): Long = remoteConfig.getLong(INTERSTITIAL_LOAD_DELAY)

    /**
     * Least seconds between two interstitials.
     */
    fun getInterstitialInterval(): Long = remoteConfig.getLong(INTERSTITIAL_INTERVAL)

    /**
     * Seconds before a failed MREC loads again.
     */
    fun getMRecReloadDelay(): Long = remoteConfig.getLong(MREC_RELOAD_DELAY)

    companion object {
        private const val SWITCH_THRESHOLD_MINUTES = "banner_switch_threshold_minutes"
        private const val BANNER_SWITCH_ENABLED = "banner_switch_enabled"
        private const val INTERSTITIAL_LOAD_DELAY = "interstitial_load_delay"
        private const val INTERSTITIAL_INTERVAL = "interstitial_interval"
        private const val MREC_RELOAD_DELAY = "mrec_reload_delay"
    }
}
