package com.duapps.ad;

/**
 * Hears an InterstitialAd's load and show.
 */
public interface InterstitialListener {
    void onAdClicked();

    void onAdDismissed();

    void onAdFail(int errorCode);

    void onAdPresent();

    void onAdReceive();
}
