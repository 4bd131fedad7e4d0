/*
 * Stand-in for MoPub's MoPubErrorCode (the MoPub SDK can't be had here).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    INTERNAL_ERROR
}
