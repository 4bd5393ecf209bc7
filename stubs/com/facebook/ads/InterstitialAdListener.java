/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): the
 * listener of an interstitial's events.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
