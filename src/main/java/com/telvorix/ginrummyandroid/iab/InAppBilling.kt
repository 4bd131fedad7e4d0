/*
 * Tracks whether the one-time remove-ads product is owned, using the Play Billing client, and
 * reports the answer to one Listener. setListener is the entry point. When no answer is cached it
 * connects, and once setup finishes it caches the product's details and reads the purchase
 * history. That history passes through signature checks in handlePurchases, which ends in
 * notifyAdsRemoved or handleAdsNotRemoved, and both of these record adsRemoved. launchPurchaseFlow
 * reads the cached details, and its results return through onPurchasesUpdated. release ends the
 * connection and drops the listener.
 */
package com.telvorix.ginrummyandroid.iab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telvorix.ginrummyandroid.activities.GinRummyActivity

import java.io.IOException

class InAppBilling(
    private val context: Context
) : PurchasesUpdatedListener {

    interface Listener {

        fun onAdsRemoved()
        fun onAdsNotRemoved()
        fun onError(type: ErrorType)
    }

    /**
     * Stays null until connectBillingClient builds it, so each ?. call on it does nothing before
     * then.
     */
    private var billingClient: BillingClient? = null
    private var listener: Listener? = null
    /**
     * Holds three states: null means unknown and makes setListener connect, while true or false
     * replay the stored answer to a new listener.
     */
    private var adsRemoved: Boolean? = null
    /**
     * Maps product id to details; it is filled by the details query and read by
     * launchPurchaseFlow.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()

    /**
     * Both queries are asynchronous, so their callbacks may finish in either order. History
     * results pass restartGame = false, so a startup check never relaunches the activity.
     */
    private fun querySkuDetailsAndPurchases() {
        val skuList = listOf("com.tesseract.ginrummyremoveads")
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { responseCode, skuDetailsList ->
            if (responseCode == BillingClient.BillingResponse.OK) {
                // A null list is skipped, and a non-OK response leaves the cache unchanged.
                skuDetailsList?.apply {
                    cacheSkuDetails(skuDetails = this)
                }
            }
        }

        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { responseCode, purchaseList ->
            if (responseCode == BillingClient.BillingResponse.OK && purchaseList != null) {
                handlePurchases(
                    purchases = purchaseList,
                    restartGame = false
                )
            }
        }
    }

    private fun notifyAdsRemoved() {
        adsRemoved = true
        listener?.onAdsRemoved()
    }

    /**
     * Replays a known answer at once. For example, once adsRemoved is true, a new listener gets
     * onAdsRemoved with no billing round trip. A null listener takes the same branches, so an
     * unknown state still connects.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        when (adsRemoved) {
            true -> notifyAdsRemoved()
            false -> handleAdsNotRemoved(restartGame = false)
            else -> connectBillingClient(context = context)
        }
    }

    /**
     * Registers this object as the PurchasesUpdatedListener before build, so purchase results
     * reach onPurchasesUpdated.
     */
    private fun connectBillingClient(context: Context) = with(BillingClient.newBuilder(context)) {
        setListener(this@InAppBilling)
        billingClient = build()
        billingClient?.startConnection(object : BillingClientStateListener {
            // The queries start only from this callback, so they run after setup has finished.
            override fun onBillingSetupFinished(responseCode: Int) {
                querySkuDetailsAndPurchases()
            }

            override fun onBillingServiceDisconnected() {
                Log.d("InAppBilling", "disconnected")
            }
        })
    }

    /**
     * A bad signature reports INVALID_SIGNATURE but does not stop the loop, and one valid
     * remove-ads purchase is enough. For example, one bad purchase plus one valid remove-ads
     * purchase gives one error and then onAdsRemoved. An empty list takes the not-removed path.
     */
    private fun handlePurchases(purchases: List<Purchase>, restartGame: Boolean) {
        var ads = false
        purchases.forEach { purchase ->
            val originalJson = purchase.originalJson
            val signature = purchase.signature
            if (!isSignatureValid(
                    signedData = originalJson,
                    signature = signature
                )
            ) {
                notifyError(type = ErrorType.INVALID_SIGNATURE)
            } else {
                if (purchase.sku == "com.tesseract.ginrummyremoveads") {
                    ads = true
                }
            }
        }
        if (ads) {
            notifyAdsRemoved()
        } else {
            handleAdsNotRemoved(restartGame = restartGame)
        }
    }

    private fun cacheSkuDetails(skuDetails: List<SkuDetails>) {
        skuDetails.forEach { details ->
            skuDetailsMap[details.sku] = details
        }
    }

    /**
     * Depends on details cached by querySkuDetailsAndPurchases. A null client gives a null
     * responseCode, which is not OK, so it reports PURCHASE_ERROR.
     */
    fun launchPurchaseFlow(activity: Activity) {
        val skuDetails = skuDetailsMap["com.tesseract.ginrummyremoveads"]
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val responseCode = billingClient?.launchBillingFlow(activity, billingFlowParams)
        if (responseCode != BillingClient.BillingResponse.OK) {
            notifyError(type = ErrorType.PURCHASE_ERROR)
        }
    }

    /**
     * Receives the results of launchPurchaseFlow. An OK result runs handlePurchases with
     * restartGame = true, so an outcome of not owned relaunches GinRummyActivity. An OK code with
     * a null list falls to the last branch and reports PURCHASE_ERROR. USER_CANCELED matches no
     * branch and reports nothing.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchaseList: List<Purchase>?) {
        when {
            responseCode == BillingClient.BillingResponse.OK && purchaseList != null -> {
                // One bad signature reports INVALID_SIGNATURE and returns early, so handlePurchases
                // sees none of the list.
                for (purchase in purchaseList) {
                    val originalJson = purchase.originalJson
                    val signature = purchase.signature
                    if (!isSignatureValid(signedData = originalJson, signature = signature)) {
                        Log.i(
                            "InAppBillingViewModel",
                            "Purchase signature is bad: $purchase"
                        )
                        notifyError(type = ErrorType.INVALID_SIGNATURE)
                        return
                    }
                }
                handlePurchases(purchases = purchaseList, restartGame = true)
            }

            responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED -> {
                notifyError(type = ErrorType.ALREADY_OWNED)
            }
            responseCode != BillingClient.BillingResponse.USER_CANCELED -> {
                notifyError(type = ErrorType.PURCHASE_ERROR)
            }
        }
    }

    /**
     * CLEAR_TASK takes effect only together with NEW_TASK, so the two flags replace the existing
     * task with a fresh GinRummyActivity.
     */
    private fun handleAdsNotRemoved(restartGame: Boolean) {
        adsRemoved = false
        listener?.onAdsNotRemoved()
        if (restartGame) {
            context.startActivity(
                Intent(context, GinRummyActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private fun notifyError(type: ErrorType) {
        listener?.onError(type = type)
    }

    /**
     * With the listener gone, later callbacks only update adsRemoved, and the next setListener
     * receives that cached answer.
     */
    fun release() {
        billingClient?.endConnection()
        listener = null
    }

    /**
     * An IOException counts as an invalid signature, while other exceptions propagate to the
     * caller.
     */
    private fun isSignatureValid(signedData: String, signature: String) = try {
        Security.verifyPurchase(
            KeyProvider.getKey(),
            signedData,
            signature
        )
    } catch (ioe: IOException) {
        Log.e("InAppBillingViewModel", "Got an exception trying to validate a purchase: $ioe")
        false
    }


    enum class ErrorType {
        PRODUCT_NOT_FOUND,
        PURCHASE_ERROR,
        INVALID_SIGNATURE,
        ALREADY_OWNED
    }

    companion object
}
