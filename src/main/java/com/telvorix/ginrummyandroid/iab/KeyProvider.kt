package com.telvorix.ginrummyandroid.iab

/**
 * The Play public key that purchases are verified against. The app's key is not part of these
 * sources and none is made up, so no purchase passes verification.
 */
object KeyProvider {

    fun getKey(): String = ""
}
