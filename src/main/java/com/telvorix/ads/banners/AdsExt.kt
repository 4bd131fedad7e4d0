/*
 * Rebinds an existing banner view to a new Context by writing the mContext fields through
 * reflection. BannerManager calls it when a reused view is shown with a different Context.
 */
package com.telvorix.ads.banners

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdView
import com.mopub.mobileads.MoPubView

/**
 * MoPub is handled before Google, each in its own try, so a failure on one still lets the other be
 * updated.
 */
fun BannerAdView.swapContexts(context: Context) {
    applyContextToMoPubView(this.mopubAdView, context)
    applyContextToGoogleView(this.googleAdView, context)
}

private fun applyContextToMoPubView(view: MoPubView, context: Context) {
    try {
        setContextField("android.view.View", view, context)
        setContextField("com.mopub.mobileads.MoPubView", view, context)
    } catch (t: Throwable) {
        // Any Throwable, such as a missing class or a rejected set, is logged and not rethrown.
        Log.e("bannerAdView", t.message, t)
    }
}

private fun applyContextToGoogleView(view: AdView, context: Context) {
    try {
        setContextField("android.view.View", view, context)
    } catch (t: Throwable) {
        Log.e("bannerAdView", t.message, t)
    }
}

// Overwrites the "mContext" field declared by the named class via reflection
private fun setContextField(className: String, target: Any, context: Context) {
    val viewClass = Class.forName(className)
    // declaredFields leaves out inherited fields, so each class needs its own pass; a class with
    // no mContext gets nothing written and no error.
    val fields = viewClass.declaredFields
    for (field in fields) {
        if (field.name == "mContext") {
            field.isAccessible = true
            field.set(target, context)
            break
        }
    }
}
