package com.duapps.ad.interstitial;

/**
 * Hears when a channel's interstitial is displayed and dismissed.
 */
public interface InnerInterstitialAdListener {
    void onAdDisplayed();

    void onAdDismissed();
}
