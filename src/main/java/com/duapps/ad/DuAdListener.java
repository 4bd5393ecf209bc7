package com.duapps.ad;

/**
 * Hears a DuNativeAd's load, error and click.
 */
public interface DuAdListener {
    void onError(DuNativeAd nativeAd, AdError error);

    void onAdLoaded(DuNativeAd nativeAd);

    void onClick(DuNativeAd nativeAd);
}
