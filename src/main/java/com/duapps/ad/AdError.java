/*
 * Pairs a numeric error code with a message, and neither can change after construction; the four
 * shared constants are the ready-made network, no-fill, time-out and unknown errors that the ad
 * loaders hand out.
 */
package com.duapps.ad;

/**
 * An ad request's error: a code and a message.
 */
public class AdError {

    /**
     * InterstitialAd reports load failures to onAdFail as these bare int codes rather than as
     * AdError objects, so listeners compare against these constants.
     */
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int TIME_OUT_CODE = 3000;
    public static final int UNKNOW_ERROR_CODE = 3001;

    public static final AdError NETWORK_ERROR = new AdError(NETWORK_ERROR_CODE, "Network Error");
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");
    public static final AdError TIME_OUT_ERROR = new AdError(TIME_OUT_CODE, "Time Out");
    public static final AdError UNKNOW_ERROR = new AdError(UNKNOW_ERROR_CODE, "unknow error");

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
