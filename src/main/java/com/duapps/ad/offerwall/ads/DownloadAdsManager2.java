/*
 * Requests one page of offer wall download ads through ToolboxRequestManager, removes apps already
 * installed, sorts the rest with PreClickParser and caches them in mDLAds as NativeAdDLWrapper
 * items. Outcomes are posted to the AdsArrivalListener on the main looper: onAdsArrival for a
 * non-empty page, onAdsError for an empty page or a failed request. A local broadcast receiver,
 * registered in the constructor and removed in destroy, prunes cached items after preparse
 * results. Every access to mDLAds locks on the list itself. The last AdModel decides canLoadMore.
 */
package com.duapps.ad.offerwall.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.PreClickParser;
import com.duapps.ad.base.PreParseCacheParser;
import com.duapps.ad.base.ToolboxRequestManager;
import com.duapps.ad.base.ToolboxRestCallback;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.StatsReportHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches offer wall download ads one page (of 20 unless given) at a time and caches them as
 * NativeAdDLWrapper items, dropping apps already installed.
 */
public class DownloadAdsManager2 {

	private static final String TAG = "DownloadAdsManager2";

	private static final int DEFAULT_PS = 20;

	private List<NativeAd> mDLAds = new ArrayList<NativeAd>();

	private AdsArrivalListener mAdsArrivalListener;
	private Context mContext;

	private boolean isLoadFinish;
	private boolean isRefreshing;

	/**
	 * Null until the first successful response, so canLoadMore returns true before that.
	 */
	private AdModel mAdModel; // 用于判断当前是否可加载更多
	private int mSID;
	private int mPs;

	private Handler mHandler;

	public DownloadAdsManager2(int offerwallSid, Context context, AdsArrivalListener listener) {
		this(offerwallSid, context, listener, DEFAULT_PS);
	}

	public DownloadAdsManager2(int offerwallSid, Context context, AdsArrivalListener listener, int ps) {
		mSID = offerwallSid;
		mPs = ps;
		mContext = context;
		mAdsArrivalListener = listener;
		// Bound to the main looper, so listener calls run on the main thread whatever thread
		// delivers the request callback.
		mHandler = new Handler(Looper.getMainLooper());

		registerPreparseCacheReceiver();
	}

	/**
	 * Clears the cache before requesting, so getValidCount returns 0 until onSuccess refills it.
	 */
	public void loadAds(int pageNum) {
		isLoadFinish = false;
		synchronized (mDLAds) {
			mDLAds.clear();
		}
		ToolboxRequestManager.getInstance(mContext.getApplicationContext()).getNativeOfferWall(mSID, pageNum, callback,
				mPs);
	}

	ToolboxRestCallback<AdModel> callback = new ToolboxRestCallback<AdModel>() {

		@Override
		public void onSuccess(int code, AdModel model) {
			isLoadFinish = true;
			isRefreshing = false;
			// With a code other than 200 or a null model, only the flags change and the listener
			// is never called.
			if (code == 200) {
				if (null != model) {
					mAdModel = model; // 缓存广告model
					// 剔除已安装的数据，并按预点击结果排序

					List<AdData> sortedList = PreClickParser.sortListByResult(mContext,
							checkDataInvalid(model.list));
					synchronized (mDLAds) {
						// An empty page after filtering reports a no-fill stat and posts
						// onAdsError, and the cache stays empty.
						if (sortedList.size() <= 0) {
							// 数据为空，无填充
							StatsReportHelper.reportNoDLAd(mContext, mSID);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (null != mAdsArrivalListener) {
										mAdsArrivalListener.onAdsError();
									}
								}
							});
							return;
						}

						// 缓存数据
						mDLAds.clear();
						for (AdData adData : sortedList) {
							mDLAds.add(new NativeAdDLWrapper(mContext, adData, null, "offerwall"));
						}
					}

					// The null check runs inside the posted task, so after destroy a pending post
					// does nothing.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != mAdsArrivalListener) {
								LogHelper.d(TAG, "Download ads poll data... , size:" + getValidCount());
								mAdsArrivalListener.onAdsArrival();
							}
						}
					});
				}
			}
		}

		@Override
		public void onFail(int code, String reason) {
			// isLoadFinish is left unchanged on failure.
			isRefreshing = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mAdsArrivalListener) {
						mAdsArrivalListener.onAdsError();
					}
				}
			});
		}

		@Override
		public void onStart() {
			isRefreshing = true;
		}
	};

	private BroadcastReceiver myPreparseCacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_notify_preparse_cache_result".equals(intent.getAction())) {
				long adId = intent.getLongExtra("ad_id", -1);
				int preCacheType = intent.getIntExtra("parse_result_type", 0);

				synchronized (mDLAds) {
					if (mDLAds != null && mDLAds.size() > 0) {
						Iterator<NativeAd> iterator = mDLAds.iterator();
						while (iterator.hasNext()) {
							NativeAd nativeAd = iterator.next();
							AdData data = (AdData) nativeAd.getRealData();
							// Removes the matching ad unless the result type is 1; a missing type
							// defaults to 0 and also removes it.
							if (data.id == adId && preCacheType != 1) {
								// 预加载完成并且不可用的从缓存中移除
								iterator.remove();
							}
						}
					}
				}
			}
		}

	};

	/**
	 * 过滤广告数据，移除已被安装的
	 */
	private List<AdData> checkDataInvalid(List<AdData> originList) {
		// Returns a new list in the original order without entries whose package is installed.
		List<AdData> targetList = new ArrayList<AdData>();
		for (AdData adData : originList) {
			if (!Utils.isAppInstalled(mContext, adData.pkgName)) {
				targetList.add(adData);
			}
		}
		return targetList;
	}

	/**
	 * 获取未被安装的数据个数
	 */
	public int getValidCount() {
		// Installation is checked again at call time, so an app installed after caching lowers the
		// count while its item stays in mDLAds.
		int cnt = 0;
		synchronized (mDLAds) {
			for (NativeAd nativeAd : mDLAds) {
				String pkg = ((NativeAdDLWrapper) nativeAd).getAdData().pkgName;
				if (!Utils.isAppInstalled(mContext, pkg)) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	public boolean isLoadFinish() {
		return isLoadFinish;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public List<NativeAd> getDLAds() {
		// Returns a new list of the cached items with non-null data. On every call, items with
		// preParseCacheType 2 are also pushed to PreParseCacheParser.
		List<NativeAd> filterList = new ArrayList<NativeAd>();
		synchronized (mDLAds) {
			// 剔除数据为空的ad
			List<AdData> list = new ArrayList<AdData>();
			for (NativeAd nativeAd : mDLAds) {
				AdData data = (AdData) nativeAd.getRealData();
				// 预播放模板对应的预解析缓存，加入队列中加载
				if (data != null && data.preParseCacheType == 2) {
					list.add(data);
				}
				if (data != null) {
					filterList.add(nativeAd);
				}
			}

			if (list.size() > 0) {
				PreParseCacheParser.getInstance(mContext).pushPreParseList(list);
			}
		}

		return filterList;
	}

	/**
	 * 是否可加载更多(pn!= maxPs)，尚未请求成功时AdModel为null
	 */
	public boolean canLoadMore() {
		// Last page = ceil(total / ps), with total at or below 0 and ps of 0 treated as 1. For
		// example, total 45 and ps 20 give 3 pages: pn 2 allows more, pn 3 does not.
		boolean isCanLoadMore = true;
		if (null != mAdModel) {
			int total = mAdModel.total <= 0 ? 1 : mAdModel.total;
			int ps = mAdModel.ps == 0 ? 1 : mAdModel.ps;
			int maxPs = total / ps;
			if ((total % ps) != 0) {
				maxPs += 1;
			}
			if ((mAdModel.pn + 1) > maxPs) {
				isCanLoadMore = false;
			}
		}
		return isCanLoadMore;
	}

	private void registerPreparseCacheReceiver() {
		try {
			// Registration errors are swallowed, and the manager then works without pruning.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(myPreparseCacheReceiver,
					new IntentFilter("action_notify_preparse_cache_result"));
		} catch (Exception e) {
		}
	}

	private void unregisterPreparseCacheReceiver() {
		try {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myPreparseCacheReceiver);
		} catch (Exception e) {
		}
	}

	public void destroy() {
		// The listener is cleared first so that callbacks already posted do nothing.
		mAdsArrivalListener = null;
		synchronized (mDLAds) {
			mDLAds.clear();
		}
		unregisterPreparseCacheReceiver();
	}
}
