/*
 * Registers the banner, MRec and interstitial managers as Koin singletons, each built once on
 * first request.
 */
package com.telvorix.ads

import com.telvorix.ads.banners.BannerManager
import com.telvorix.ads.interstitials.InterstitialManager
import com.telvorix.ads.mrecs.MRecManager
import org.koin.dsl.module

val adsModule = module {
    single {
        // get() resolves the RemoteConfig that BannerManager's constructor takes.
        BannerManager(get())
    }

    single {
        MRecManager(
            context = get(),
            remoteConfig = get()
        )
    }

    single {
        InterstitialManager(get())
    }
}
