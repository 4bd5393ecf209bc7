package com.duapps.ad.fbInterstitial;

import com.duapps.ad.entity.strategy.NativeAdCache;

/**
 * The loaded Facebook interstitials of a channel, oldest first.
 */
public class FacebookInterstitialCache extends NativeAdCache<FacebookInterstitialWrapper> {
}
