/*
 * Keeps a small cache of loaded Google Mobile Ads interstitials for one slot id and refills it on
 * demand. refresh() works out how many ads the cache is short of, stores that as the batch size
 * and posts a message to a main-thread handler. The handler starts one load per missing ad,
 * rotating through the configured ad unit IDs. Each load reports through one shared callback,
 * which pushes loaded ads into the cache and counts finished loads under a lock; when the count
 * reaches the batch size, the refreshing flag clears so a later refresh can start a new batch.
 * poll() hands out cached ads and skips expired ones.
 */
package com.duapps.ad.admobInterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ToolboxRestCallback;
import com.duapps.ad.entity.strategy.BaseChannel;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.StatsReportHelper;
import com.duapps.ad.stats.ToolStatsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobInterstitialCacheManager extends
		BaseChannel<NativeAd> {
	private static final String TAG = AdmobInterstitialCacheManager.class
			.getSimpleName();

	private static final int DEFAULT_CACHE_SIZE = 1;

	private int mCacheSize;

	private AdmobInterstitialCache mAdCache = null;
	/**
	 * Round-robin cursor over mAdIdList; it only grows, and each load takes it modulo the list
	 * size.
	 */
	private int mIndexAdunitIDs = 0;

	private List<String> mAdIdList;

	/**
	 * Number of loads in the current batch; zero means no batch is running. refresh sets it, and
	 * it is reset when the batch completes or the ID list is empty.
	 */
	private int single_task_num = 0;

	/**
	 * Loads of the current batch that have finished, whether they succeeded or failed; it is
	 * compared against single_task_num to detect the end of the batch.
	 */
	private AtomicInteger count = new AtomicInteger(0);

	/**
	 * Guards the check-and-reset of single_task_num and count, so refresh and the completion
	 * callbacks agree on whether a batch is running.
	 */
	private final Lock mCountLock = new ReentrantLock();

	InterstitialAd mInterstitialAd;

	/**
	 * Shared completion callback for every load in a batch; it both fills the cache and does the
	 * batch accounting.
	 */
	private ToolboxRestCallback<AdmobInterstitialWrapper> mToolboxRestCallback = new ToolboxRestCallback<AdmobInterstitialWrapper>() {

		@Override
		public void onFail(int status, String msg) {
			LogHelper
					.i(TAG, "onFail status:" + status + ", msg: " + msg);
			isError = true;
			try {
				mCountLock.lock();
				// Whichever load of a batch finishes last, in either callback, clears isRefreshing
				// and zeroes both counters; for a batch of 2, the second completion does this.
				if (count.incrementAndGet() == single_task_num) {
					isRefreshing = false;
					single_task_num = 0;
					count.set(0);
				}

			} finally {
				mCountLock.unlock();

			}
		}

		@Override
		public void onStart() {
			LogHelper.d(TAG, "onStart");
		}

		@Override
		public void onSuccess(int status,
				AdmobInterstitialWrapper ad) {
			if (ad != null) {
				LogHelper.d(TAG, "onSuccess status: " + status
						+ ", AdmobInterstitialWrapper: " + ad);
				mAdCache.push(ad);
				isError = false;
				try {
					mCountLock.lock();
					if (count.incrementAndGet() == single_task_num) {
						isRefreshing = false;
						single_task_num = 0;
						count.set(0);
					}
				} finally {
					mCountLock.unlock();
				}
			} else {
				LogHelper.d(TAG, "onSuccess status: " + status
						+ ", AdmobInterstitialWrapper is null!");
			}
		}
	};

	public AdmobInterstitialCacheManager(Context context, int sid,
			long frequency, int cacheSize,
			List<String> adIdList, String sourceType) {
		super(context, sid, frequency, sourceType);

		mCacheSize = cacheSize;
		mAdIdList = adIdList;
		mAdCache = new AdmobInterstitialCache();
	}

	public AdmobInterstitialCacheManager(Context context, int sid,
			long frequency, List<String> adIdList, String sourceType) {
		this(context, sid, frequency, DEFAULT_CACHE_SIZE, adIdList, sourceType);
	}

	@Override
	public int getCacheSize() {
		return mCacheSize;
	}

	/**
	 * Runs on the main looper, so ad loads start on the main thread whichever thread called
	 * refresh.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1001:
					isRefreshing = true;
					for (int i = 0; i < single_task_num; i++) {
						// With no ad unit IDs nothing can load, so the batch is abandoned and its
						// state reset here; otherwise no completion would ever arrive to clear
						// isRefreshing.
						if (mAdIdList == null || mAdIdList.size() == 0) {
							single_task_num = 0;
							isRefreshing = false;
							isError = true;
							count.set(0);
							break;
						}
						LogHelper
								.d(TAG,
										"开始拉取AdmobInterstitial广告数据 SID = "
												+ mSID);
						// Rotates IDs across loads and batches: with three IDs and the cursor at
						// 4, this picks index 1 and advances the cursor to 5.
						int adIdPos = mIndexAdunitIDs++
								% mAdIdList.size();
						String adId = mAdIdList.get(adIdPos);
						LogHelper.d(TAG,
								"AdmobInterstitial  DataSource  AdmobInterstitialId = "
										+ adId);

						doRefresh(adId);
					}
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void refresh(boolean immediately) {
		super.refresh(immediately);
		// A cache size of zero turns refilling off.
		if (mCacheSize == 0) {
			LogHelper.d(TAG,
					"refresh: cacheSize is zero");
			return;
		}
		if (isRefreshing || !Utils.checkNetWork(mContext)) {
			LogHelper.d(TAG,
					"doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
			return;
		}

		try {
			mCountLock.lock();
			// A new batch starts only when no earlier batch is still counting, so overlapping
			// refreshes do not double the loads.
			if (single_task_num == 0 && count.intValue() == 0) {
				// Loads only the shortfall: a cache size of 3 with 1 valid ad gives 2 loads, and a
				// full cache returns without posting, with finally still releasing the lock.
				int realTime_task = mCacheSize - mAdCache.getValidCount();
				if (realTime_task > 0) {
					single_task_num = realTime_task;
				} else {
					return;
				}

				// The handler starts the loads, so this method returns right after posting.
				Message msg = mHandler.obtainMessage();
				msg.what = 1001;
				mHandler.sendMessage(msg);
			}

		} finally {
			mCountLock.unlock();

		}
	}

	/**
	 * 广告获取接口,自动过滤过期广告
	 * 
	 * @return 广告数据的包装类
	 * */
	@Override
	public NativeAd poll() {
		AdmobInterstitialWrapper nativeObject;
		// Expired ads are dropped as they are dequeued, so the result is the first still-valid ad,
		// or null once the cache is empty.
		do {
			nativeObject = mAdCache.poll();
		} while (nativeObject != null && !nativeObject.isValid());

		LogHelper.d(TAG, "上报获取admob插屏广告数据结果 SID = "
				+ mSID);

		// Every call reports OK or FAIL, so empty polls are counted too.
		StatsReportHelper
				.reportGetAdmobInterstitialResult(mContext, nativeObject == null ? "FAIL"
						: "OK", mSID);

		return nativeObject;
	}

	@Override
	public int getValidCount() {
		return mAdCache.getValidCount();
	}

	@Override
	public void clearCache() {
		mAdCache.destroy();
	}

	/**
	 * Starts one interstitial load for the given ad unit ID; without a network it reports failure
	 * through the shared callback, so the batch count still advances.
	 */
	private void doRefresh(String adId) {
		mToolboxRestCallback.onStart();
		if (!Utils.checkNetWork(mContext)) {
			mToolboxRestCallback.onFail(AdError.NETWORK_ERROR_CODE,
					AdError.NETWORK_ERROR.getErrorMessage());
			LogHelper.d(
					TAG,
					"doRefresh: if (!Utils.checkNetWork(mContext))");
		} else {
			LogHelper.d(TAG, "amisId:" + adId);
			mInterstitialAd = new InterstitialAd(mContext);
			// Each load's listener wraps its own ad; the field holds only the latest of a batch.
			final InterstitialAd interstitialAd = mInterstitialAd;
			mInterstitialAd.setAdUnitId(adId);
			mInterstitialAd.setAdListener(new AdListener() {
				// Holds the wrapper created when this listener's ad loads, so show, click and
				// close events reach that wrapper.
				private AdmobInterstitialWrapper mAdmobInterstitialWrapper = null;

				@Override
				public void onAdClosed() {
					LogHelper.d(TAG, "onAdClosed");
					ToolStatsHelper.reportAdmobInterstitialClose(mContext, mSID);
					if (mAdmobInterstitialWrapper != null) {
						mAdmobInterstitialWrapper.onAdDissmiss();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					LogHelper
							.d(TAG, "拉取AdmobInterstitial广告数据失败!, mSID = "
									+ mSID + ",errorCode:" + errorCode);
					StatsReportHelper.reportAdmobInterstitialEnd(mContext, mSID,
							errorCode, SystemClock.elapsedRealtime() - mStartTime);
					// Counting the failure keeps the batch able to complete; the data callback
					// also receives the error.
					mToolboxRestCallback.onFail(errorCode,
							String.valueOf(errorCode));
					mDataCallback.onAdError(new AdError(errorCode,
							"load fail"));
				}

				@Override
				public void onAdLoaded() {
					// Only the field is null-checked here; the wrapper is built from the captured
					// interstitialAd, the ad this listener belongs to.
					if (mInterstitialAd == null) {
						LogHelper
								.d(TAG, "拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = "
										+ mSID);
						StatsReportHelper.reportAdmobInterstitialEnd(mContext, mSID,
								2001, SystemClock.elapsedRealtime() - mStartTime);
						mToolboxRestCallback
								.onFail(AdError.UNKNOW_ERROR_CODE,
										AdError.UNKNOW_ERROR.getErrorMessage());
					} else {
						// Constructing the wrapper starts its expiry window.
						mAdmobInterstitialWrapper = new AdmobInterstitialWrapper(
								mContext, mSID, interstitialAd);
						mAdmobInterstitialWrapper
								.setMobulaAdListener(mDataCallback);
						mToolboxRestCallback.onSuccess(200,
								mAdmobInterstitialWrapper);

						LogHelper
								.d(TAG, "拉取AdmobInterstitial广告数据成功!, mSID = "
										+ mSID);

						StatsReportHelper.reportAdmobInterstitialEnd(mContext, mSID,
								200, SystemClock.elapsedRealtime() - mStartTime);

						mDataCallback.onAdLoaded(mAdmobInterstitialWrapper);

					}
				}

				@Override
				public void onAdOpened() {
					LogHelper
							.d(TAG,
									"onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdOpened()");
					ToolStatsHelper.reportAdmobInterstitialShow(mContext, mSID);
					// 插屏展示
					if (mAdmobInterstitialWrapper != null) {
						mAdmobInterstitialWrapper.onAdDisplay();
					}
				}

				@Override
				public void onAdLeftApplication() {
					LogHelper.d(TAG, "onAdLeftApplication--click");
					// 点击
					if (mAdmobInterstitialWrapper != null) {
						mAdmobInterstitialWrapper.onClicked();
					}
				}

			});
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
			// Load durations reported by the listeners are measured from this shared timestamp,
			// which each load in a batch overwrites.
			mStartTime = SystemClock.elapsedRealtime();
			mToolboxRestCallback.onStart();
		}

	}

	private long mStartTime;
}
