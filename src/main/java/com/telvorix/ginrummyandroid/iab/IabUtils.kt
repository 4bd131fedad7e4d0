/*
 * Maps each billing error type to its message string and shows that message to the player as a
 * long toast on the given activity.
 */
package com.telvorix.ginrummyandroid.iab

import android.app.Activity
import android.widget.Toast
import com.telvorix.ginrummy.R

/**
 * Shows the player what went wrong with the remove-ads purchase.
 */
object IabUtils {

    @JvmStatic
    fun showError(activity: Activity, errorType: InAppBilling.ErrorType) {
        // The when is an expression with no else branch, so it must cover every ErrorType value,
        // and a new one will not compile until it gets a message here.
        val message = when (errorType) {
            InAppBilling.ErrorType.PRODUCT_NOT_FOUND -> R.string.iab_error_product_not_found
            InAppBilling.ErrorType.PURCHASE_ERROR -> R.string.iab_error_purchase
            InAppBilling.ErrorType.INVALID_SIGNATURE -> R.string.iab_error_invalid_signature
            InAppBilling.ErrorType.ALREADY_OWNED -> R.string.iab_error_already_owned
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
