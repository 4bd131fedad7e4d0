/*
 * Verifies a purchase in three steps. verifyPurchase rejects missing inputs, generatePublicKey
 * turns the Base64 X.509 key into an RSA PublicKey, and verify decodes the Base64 signature and
 * checks it against the signed data's bytes. A bad signature or a bad signature encoding gives
 * false with a warning log, a bad key throws IOException, and a missing algorithm throws
 * RuntimeException.
 */
package com.telvorix.ginrummyandroid.iab

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature: the signed purchase data must verify against the app's Play
 * public key (RSA, SHA1withRSA, as Play signs purchases).
 */
object Security {

    private const val TAG = "IABUtil/Security"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * False when any part is empty or the signature does not verify. A key that cannot be read
     * throws IOException.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        // isNullOrEmpty smart-casts all three arguments to non-null String below, so the private
        // helpers take non-null parameters.
        if (base64PublicKey.isNullOrEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that is caught
            // below as a key encoding error.
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                .generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key encoding: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }
        return try {
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(publicKey)
                // toByteArray encodes with UTF-8 by default, so these UTF-8 bytes are what the
                // signature is checked against.
                update(signedData.toByteArray())
                // Inside run this calls the receiver's Signature.verify(ByteArray), not this
                // object's private three-argument verify.
                verify(signatureBytes)
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.w(TAG, "Invalid key specification.")
            false
        } catch (e: SignatureException) {
            Log.w(TAG, "Signature exception.")
            false
        }
    }
}
