/*
 * Adds the shared MREC to screens built on BaseBannerActivity. On resume it registers a billing
 * listener that hides the mrec_wrapper container when ads are removed and otherwise attaches the
 * manager's banner to it. On pause it reloads the banner, which also removes it from this screen's
 * container so the next screen can attach it.
 */
package com.telvorix.ginrummyandroid.activities

import android.view.View
import android.widget.FrameLayout
import com.telvorix.ads.mrecs.MRecManager
import com.telvorix.ginrummy.R
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity
import com.telvorix.ginrummyandroid.iab.InAppBilling
import org.koin.android.ext.android.inject

/**
 * Base activity for screens with banners and an MREC
 */
abstract class BaseBannerMRecActivity : BaseBannerActivity() {

    private val mrecManager: MRecManager by inject()
    private val inAppBilling: InAppBilling by inject()

    override fun onPause() {
        super.onPause()
        mrecManager.reload()
    }

    override fun onResume() {
        super.onResume()
        // Replaced on each resume, so billing results act on the views of the screen now in front.
        inAppBilling.setListener(object : InAppBilling.Listener {

            override fun onAdsRemoved() {
                // Does nothing if the layout has no mrec_wrapper.
                findViewById<FrameLayout>(R.id.mrec_wrapper)?.apply {
                    visibility = View.GONE
                }
            }

            override fun onAdsNotRemoved() {
                findViewById<FrameLayout>(R.id.mrec_wrapper)?.apply {
                    // detachBanner removes the view from any earlier parent first, so adding it
                    // here does not fail while another screen still holds it.
                    addView(mrecManager.detachBanner())
                }
            }

            override fun onError(errorType: InAppBilling.ErrorType) {
            }
        })
    }
}
