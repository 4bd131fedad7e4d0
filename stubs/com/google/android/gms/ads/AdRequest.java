/*
 * Stand-in for Google Mobile Ads' AdRequest (the Google Mobile Ads SDK can't be had here): an ad
 * request with nothing set on it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
