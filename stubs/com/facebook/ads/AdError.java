/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): an error.
 */
package com.facebook.ads;

public class AdError {

    /** The error of a request with no placement id. */
    public static final int INVALID_REQUEST_CODE = 1001;

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
