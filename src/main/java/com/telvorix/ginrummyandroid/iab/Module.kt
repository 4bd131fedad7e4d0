/*
 * Koin provides one shared InAppBilling, built from the graph's Context.
 */
package com.telvorix.ginrummyandroid.iab

import org.koin.core.module.Module
import org.koin.dsl.module

val iabModule: Module = module {
    single {
        InAppBilling(context = get())
    }
}
