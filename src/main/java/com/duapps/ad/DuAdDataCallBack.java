package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Callback of one ad's data: loaded, failed or clicked.
 */
public interface DuAdDataCallBack {
    void onAdLoaded(NativeAd ad);

    void onAdError(AdError error);

    void onAdClick();
}
