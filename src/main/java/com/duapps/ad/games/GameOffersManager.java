/*
 * Keeps a process-wide cache of native offers that have a cover image, loads them through
 * DownloadAdsManager2 and reports results to one GameOffersListener on the UI thread. init must
 * supply a Context before loadOffer can fetch. isRefreshing keeps loadOffer to one fetch at a
 * time, and mAdsArrivalListener fills the cache and clears that flag when a fetch ends. getOffer
 * and getSplashOffer hand out cached offers and start a new load when the cache is empty.
 */
package com.duapps.ad.games;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.ThreadUtils;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;

import java.util.ArrayList;
import java.util.List;

public class GameOffersManager {

	private static final String TAG = "GameOffersManager";
	private static final int CACHE_SIZE = 10;
	private Context mContext;
	private static GameOffersManager sInstance;

	/**
	 * Cached offers in arrival order; readers and the arrival callback synchronize on this list.
	 */
	private List<NativeAd> mNativeCaches = new ArrayList<NativeAd>();

	private DownloadAdsManager2 mDownloadAdsManager2;
	/**
	 * Set once a fetch starts and cleared in both arrival callbacks; while it is set, loadOffer
	 * reports failure instead of starting another fetch.
	 */
	public volatile boolean isRefreshing = false;

	private GameOffersManager() {
	}

	public void init(Context context) {
		mContext = context;
	}

	public static GameOffersManager getInstance() {
		if (sInstance == null) {
			synchronized (GameOffersManager.class) {
				if (sInstance == null) {
					sInstance = new GameOffersManager();
				}
			}
		}
		return sInstance;
	}

	public void loadOffer() {

		if (isRefreshing) {
			LogHelper.d(TAG, "load game offer isRefreshing");

			notifyFail();
			return;
		}

		// A non-empty cache counts as success without fetching, so a refill happens only after the
		// cache has been drained.
		if (!mNativeCaches.isEmpty()) {

			LogHelper.d(TAG, "has cache ad");

			notifySuccess();

			return;
		}

		if (mContext == null) {
			LogHelper.d(TAG, "not init sdk");

			notifyFail();
			return;
		}

		int sid = SharedPrefsUtils.getMainInterstitialSid(mContext);
		if (sid == 0) {
			LogHelper.d(TAG, "not sid");

			notifyFail();
			return;
		}

		// Created once with the first non-zero sid; a later change of sid does not rebuild it.
		if (mDownloadAdsManager2 == null) {
			mDownloadAdsManager2 = new DownloadAdsManager2(sid, mContext,
					mAdsArrivalListener);

		}
		mDownloadAdsManager2.loadAds(1);
		isRefreshing = true;

	}

	public NativeAd getOffer() {
		NativeAd offer = null;
		synchronized (mNativeCaches) {
			if (!mNativeCaches.isEmpty()) {
				// Offers are handed out and removed oldest first.
				offer = mNativeCaches.remove(0);

			}
		}
		// Checked outside the lock; taking the last offer triggers a refill.
		if (mNativeCaches.isEmpty()) {
			LogHelper.d(TAG, "cache is empty to preload ad");
			loadOffer();
		}

		return offer;
	}

	public NativeAd getSplashOffer() {
		NativeAd offer = null;
		String lastShowOfferTitle = SharedPrefsUtils
				.getSplashLastShowOfferTitle(mContext);
		LogHelper.d(TAG, "last show offer title:" + lastShowOfferTitle);
		synchronized (mNativeCaches) {
			if (!mNativeCaches.isEmpty()) {
				// With a remembered title, the offer after the last one shown is returned and kept
				// in the cache, so splash offers rotate. If the title sits at index 2 of 3, the
				// result is index 0; if it is not found, the loop ends on the last index and the
				// result is also index 0.
				if (!TextUtils.isEmpty(lastShowOfferTitle)) {
					// 根据上次展示广告title找位置
					int lastIndex = 0;
					for (int i = 0; i < mNativeCaches.size(); i++) {
						NativeAd tmp = mNativeCaches.get(i);
						if (tmp != null
								&& lastShowOfferTitle.equals(tmp.getAdTitle())) {
							lastIndex = i;
							break;
						}
						lastIndex = i;
					}
					int newIndex = (lastIndex + 1) % mNativeCaches.size();
					offer = mNativeCaches.get(newIndex);

				} else {
					// Without a remembered title the first offer is removed, so this is the only
					// branch that shrinks the cache.
					offer = mNativeCaches.remove(0);
				}

			}
			// Storing the title lets the next call rotate past this offer.
			if (offer != null) {
				SharedPrefsUtils.setSplashLastShowOfferTitle(mContext,
						offer.getAdTitle());
			}
		}

		if (mNativeCaches.isEmpty()) {
			LogHelper.d(TAG, "cache is empty to preload ad");
			loadOffer();
		}

		return offer;

	}

	/**
	 * 返回可用广告数目
	 */
	public int validAdCount() {

		synchronized (mNativeCaches) {
			return mNativeCaches.size();
		}
	}

	private void notifySuccess() {

		// The listener always runs on the UI thread, either directly or posted there. mListener is
		// read when the callback runs, so a listener set in between receives it.
		if (ThreadUtils.isUiThread()) {
			if (mListener != null) {
				mListener.onOfferLoaded();
			}
		} else {
			ThreadUtils.runOnUi(new Runnable() {

				@Override
				public void run() {
					if (mListener != null) {
						mListener.onOfferLoaded();
					}

				}
			});
		}
	}

	private void notifyFail() {

		if (ThreadUtils.isUiThread()) {
			if (mListener != null) {
				mListener.onOfferLoadFail();
			}

		} else {
			ThreadUtils.runOnUi(new Runnable() {

				@Override
				public void run() {
					if (mListener != null) {
						mListener.onOfferLoadFail();
					}

				}
			});
		}
	}

	private AdsArrivalListener mAdsArrivalListener = new AdsArrivalListener() {

		@Override
		public void onAdsError() {
			LogHelper.d(TAG, "load game offer onAdsError");

			notifyFail();
			isRefreshing = false;

		}

		@Override
		public void onAdsArrival() {
			LogHelper.d(TAG, "load game offer onAdsArrival");

			if (mDownloadAdsManager2 != null) {
				List<NativeAd> ads = mDownloadAdsManager2.getDLAds();

				if (ads != null) {
					// At most CACHE_SIZE ads are examined, and only those with a cover image URL
					// are cached, so fewer may be added.
					int tmpSize = Math.min(ads.size(), CACHE_SIZE);
					synchronized (mNativeCaches) {

						for (int i = 0; i < tmpSize; i++) {
							NativeAd ad = ads.get(i);
							// 有大图广告才添加到cache里
							if (!TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
								LogHelper.d(TAG, "ad ad to cache title:"
										+ ad.getAdTitle());

								mNativeCaches.add(ad);
								// 预加载
								ImageDownloader.getInstance().preloadImage(
										ad.getAdCoverImageUrl());
							}
						}
						// Success is signalled whenever the list is non-null, even when no ad
						// qualified and the cache stayed empty.
						notifySuccess();
					}

				}

			}
			// Cleared even when the manager or the list is null; in that case no listener callback
			// fires.
			isRefreshing = false;

		}
	};

	private GameOffersListener mListener;

	public void setListener(GameOffersListener listener) {
		mListener = listener;
	}

	public interface GameOffersListener {
		public void onOfferLoaded();

		public void onOfferLoadFail();

	}
}
