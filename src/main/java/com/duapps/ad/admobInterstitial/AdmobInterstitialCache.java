package com.duapps.ad.admobInterstitial;

import com.duapps.ad.entity.strategy.NativeAdCache;

/**
 * The loaded AdMob interstitials of a channel, oldest first.
 */
public class AdmobInterstitialCache extends NativeAdCache<AdmobInterstitialWrapper> {
}
