/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this app): an ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a request with no ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
