package com.telvorix.ginrummyandroid.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * One RemoteConfig for the app; the ad managers read their timings from it.
 */
val remoteConfigModule: Module = module {
    single { RemoteConfig(FirebaseRemoteConfig.getInstance()) }
}
