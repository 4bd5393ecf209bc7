/*
 * Reports a loaded ad, or a click or error together with its source channel.
 */
package com.duapps.ad.entity.strategy;

import com.duapps.ad.AdError;

/**
 * 渠道取数据回调内部使用
 */
public interface InternalNativeCallback {
	void onAdLoaded(NativeAd ad);

	void onAdClick(BaseChannel channel);

	void onAdError(BaseChannel channel, AdError error);
}
