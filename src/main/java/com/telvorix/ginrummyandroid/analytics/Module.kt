/*
 * Sets up the Koin bindings: Analytics is one shared GinAnalytics built from the FirebaseAnalytics
 * singleton, which comes from the graph's Context. Koin resolves get() when an instance is
 * requested, so the order of the two definitions does not matter.
 */
package com.telvorix.ginrummyandroid.analytics

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

import org.koin.core.module.Module
import org.koin.dsl.module

val analyticsModule: Module = module {
    single<Analytics> { GinAnalytics(get()) }
    single { FirebaseAnalytics.getInstance(get<Context>()) }
}
