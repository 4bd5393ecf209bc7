/*
 * Wraps one loaded interstitial so the cache can serve it through the NativeAd interface. Text and
 * image getters return null and the remaining getters return fixed values.
 * registerViewForInteraction shows the ad, and the loading listener feeds display, dismiss and
 * click events in, which are forwarded to the inner listener or the data callback.
 */
package com.duapps.ad.admobInterstitial;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.interstitial.InnerInterstitialAdListener;
import com.duapps.ad.stats.ToolStatsHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * admob插屏数据包装类
 */
public class AdmobInterstitialWrapper implements NativeAd {
	// AdmobInterstitial广告数据有效时间 ,毫秒
	private static final long RPDATA_EXPIRE_TIME = 1800000;
	// AdmobInterstitial广告数据加载成功的时间
	private long ts = System.currentTimeMillis();
	private Context mContext;
	private InterstitialAd mInterstitialAd;
	private int mSid;
	/*** mob数据回调接口 */
	private DuAdDataCallBack mDataCallBack;
	private InnerInterstitialAdListener mInnerListener;

	public AdmobInterstitialWrapper(Context context, int sid,
			InterstitialAd interstitialAd) {
		mContext = context;
		mInterstitialAd = interstitialAd;
		mSid = sid;
	}

	/**
	 * 广告数据是否过期
	 */
	@Override
	public boolean isValid() {
		// The ad stays valid for 1,800,000 ms, that is 30 minutes, after this wrapper was
		// constructed; at exactly 30 minutes it is still valid, one millisecond later it is not.
		return System.currentTimeMillis() - ts <= RPDATA_EXPIRE_TIME;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public int getAdChannelType() {
		return 14;
	}

	@Override
	public Object getOrgAdData() {
		return null;
	}

	@Override
	public Object getRealData() {
		// The underlying InterstitialAd is the only real data exposed.
		return mInterstitialAd;
	}

	@Override
	public String getImpressionType() {
		return null;
	}

	@Override
	public void setImpressionType(String impressionType) {
	}

	@Override
	public void setProcessClickUrlCallback(
			DuClickCallback duClickCallback) {
	}

	@Override
	public String getAdCoverImageUrl() {
		return null;
	}

	@Override
	public String getAdIconUrl() {
		return null;
	}

	@Override
	public String getAdSocialContext() {
		return null;
	}

	@Override
	public String getAdCallToAction() {
		return null;
	}

	@Override
	public String getAdBody() {
		return null;
	}

	@Override
	public String getAdTitle() {
		return null;
	}

	@Override
	public float getAdStarRating() {
		return 4.5f;
	}

	@Override
	public void registerViewForInteraction(View view) {
		// Delegates with no extra views; the overload ignores views anyway.
		this.registerViewForInteraction(view, null);
	}

	@Override
	public void registerViewForInteraction(View view, List<View> views) {
		// 显示mob广告
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			// Shows the interstitial only once it has finished loading; the passed view plays no
			// part in showing it.
			mInterstitialAd.show();
		}
	}

	@Override
	public void unregisterView() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * 设置mob广告数据回调接口
	 */
	@Override
	public void setMobulaAdListener(DuAdDataCallBack adDataCallBack) {
		// 广告监听器
		mDataCallBack = adDataCallBack;
	}

	public void setInnerInterstitialAdListener(InnerInterstitialAdListener listener) {
		mInnerListener = listener;
	}

	@Override
	public DuVideoController getVideoController() {
		return null;
	}

	/**
	 * 广告展示时调用此方法
	 */
	public void onAdDisplay() {
		// Display and dismiss reach only the inner listener, which stays null until
		// setInnerInterstitialAdListener is called.
		if (mInnerListener != null) {
			mInnerListener.onAdDisplayed();
		}
	}

	/**
	 * 广告关闭时调用此方法
	 */
	public void onAdDissmiss() {
		if (mInnerListener != null) {
			mInnerListener.onAdDismissed();
		}
	}

	/**
	 * 广告点击时调用此方法
	 */
	public void onClicked() {
		// Clicks go to the data callback when one is set, and are reported to stats even without
		// it.
		if (mDataCallBack != null) {

			mDataCallBack.onAdClick();
		}
		ToolStatsHelper
				.reportAdmobInterstitialClick(mContext,
						mSid);
	}

	/**
	 * 获取Mob广告数据的来源
	 */
	@Override
	public String getSourceType() {
		// Same source string as getAdSource.
		return "admobis";
	}

	@Override
	public int getInctRank() {
		return -1;
	}

	@Override
	public String getAdSource() {
		return "admobis";
	}
}
