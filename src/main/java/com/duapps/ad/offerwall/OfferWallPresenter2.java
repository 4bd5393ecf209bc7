/*
 * Drives the offer wall screen from two ad sources: a paged download-ad list from
 * DownloadAdsManager2 and, when a positive native sid is given, one DuNativeAd. startLoading and
 * loadMore start requests and arm a 10 s MSG_REQUEST timeout on the handler. The list and native
 * callbacks cancel that timeout, update the shared flags (isLoading, isDLError, isNativeError,
 * isNativeNeedFill) and push lists, banners or errors to IOfferWallView2. When the list fails, an
 * error is shown only if the native side cannot fill; an "fb" native ad is shown as a single
 * banner instead. destroy releases both loaders and drops pending messages.
 */
package com.duapps.ad.offerwall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;
import com.duapps.ad.offerwall.ui.IOfferWallView2;

import java.util.ArrayList;
import java.util.List;

public class OfferWallPresenter2 implements Handler.Callback {

	private static final String TAG = "OfferWallPresenter2";

	private static final int MSG_REQUEST = 1;
	private static final int MSG_SHOW_ERROR = 2;
	/**
	 * Delay for MSG_REQUEST; if no callback removes the message in time, handleMessage reports a
	 * timeout.
	 */
	private static final int REQUEST_TIME_OUT = 10 * 1000; // 10s

	/**
	 * Codes 1 to 4 reach the view as the requestType of showErrorView; codes 5 and 6 go to
	 * showSingleBannerView.
	 */
	private static final int ERR_CODE_NETWORK = 1;
	private static final int ERR_CODE_TIMEOUT = 2;
	private static final int ERR_CODE_NATIVE = 3;
	private static final int ERR_CODE_LIST = 4;
	private static final int ERR_CODE_SINGLE_BANNER = 5; // 下载infeed填充
	private static final int ERR_CODE_SINGLE_BANNER2 = 6; // 下载列表填充

	private IOfferWallView2 mOfferWallView;
	/**
	 * Page number of the last list request started; only loadMore sets it.
	 */
	public int currentPn;

	private boolean isLoading; // 是否处于加载中(请求dl间)
	/**
	 * Passed to every view call; startLoading sets it to true and only loadOver, called from
	 * outside, clears it.
	 */
	private boolean isFirstLoad = true;
	private boolean isDLError;

	// 是否需要填充广告(dl或native)
	private boolean isNativeNeedFill;
	private boolean isDLNeedFill;
	private boolean isNativeError;

	private int mOfferwallSid;
	private int mNativeSid;

	private Context mContext;

	private Handler mHandler;
	private DownloadAdsManager2 mDLAdsManager;

	private DuNativeAd mDuNativeAd;
	/**
	 * Real source of the last native ad loaded, or null before onAdLoaded; the list callbacks also
	 * read it.
	 */
	private NativeAd mNativeAd;
	/**
	 * Set on each loadMore; every reported duration is measured from it.
	 */
	private long loadStartTime;

	public OfferWallPresenter2(int offerWallSid, IOfferWallView2 view, Context context) {
		this(offerWallSid, -1, view, context);
	}

	public OfferWallPresenter2(int offerWallSid, int nativeSid, IOfferWallView2 view, Context context) {
		mOfferwallSid = offerWallSid;
		mNativeSid = nativeSid;
		mContext = context;
		mOfferWallView = view;
		// The handler uses the looper of the constructing thread, so timeouts and the network
		// error arrive in handleMessage on that thread.
		mHandler = new Handler(this);

		// mDuNativeAd exists only for a positive native sid; later uses are guarded by
		// isNativeNeedFill or a null check.
		if (nativeSid > 0) {
			isNativeNeedFill = true;
			List<String> placementIds = new ArrayList<String>(1);
			String pid = ToolboxLicenseManager.getInstance(context.getApplicationContext())
					.getOfferWallPid(mNativeSid);
			placementIds.add(pid);
			mDuNativeAd = new DuNativeAd(context, mNativeSid, placementIds, 1, "offerwall");
			mDuNativeAd.setMobulaAdListener(mDuAdListener);
		}
	}

	public void startLoading() {
		isFirstLoad = true;
		mOfferWallView.startLoading(isFirstLoad);
		loadMore(1);
		if (isNativeNeedFill) {
			isNativeError = false;
			mDuNativeAd.load();
			// Replaces the timeout armed by loadMore(1), so one 10 s window covers both requests.
			mHandler.removeMessages(MSG_REQUEST);
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST, REQUEST_TIME_OUT);
		}
	}

	public void loadMore(int pn) {
		// Calls made while a page is in flight (isLoading) do nothing until a list callback or the
		// timeout clears the flag.
		loadStartTime = System.currentTimeMillis();
		// With no network, nothing is requested, isLoading is unchanged, and MSG_SHOW_ERROR
		// reports the error after 1 s.
		if (!Utils.checkNetWork(mContext.getApplicationContext())) {
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_ERROR, 1000l);
		} else if (!isLoading) {
			if (null == mDLAdsManager) {
				mDLAdsManager = new DownloadAdsManager2(mOfferwallSid, mContext, mAdsArrivalListener);
			}
			// Page 1 is always allowed, even after the last page, so the wall can restart from the
			// top.
			if (mDLAdsManager.canLoadMore() || pn <= 1) {

				// 加载完列表回来很快，再切页。
				// 加载本地
				if (isDLNeedFill && isDLHasData()) {
					refreshDLOfferWall(mDLAdsManager.getDLAds());
				} else {
					mOfferWallView.startLoading(isFirstLoad);
					// Set before the request so that overlapping loadMore calls return early.
					resetLoadState();
					currentPn = pn;
					// If the manager already has a request in flight, no second request or timeout
					// is started; that request reports through mAdsArrivalListener.
					if (!mDLAdsManager.isRefreshing()) {
						isDLError = false;
						mDLAdsManager.loadAds(pn);

						mHandler.removeMessages(MSG_REQUEST);
						mHandler.sendEmptyMessageDelayed(MSG_REQUEST, REQUEST_TIME_OUT);
					}
				}
			} else {
				// Past the last page, the view is only told that nothing more is coming.
				onLoadOver();
			}
		}
	}

	public void loadOver() {
		isFirstLoad = false;
	}

	private void resetLoadState() {
		isLoading = true;
	}

	private boolean isDLHasData() {
		return mDLAdsManager.getValidCount() > 0;
	}

	private void onLoadOver() {
		mOfferWallView.loadOver();
	}

	private void onLoadFinish() {
		long duration = System.currentTimeMillis() - loadStartTime;
		mOfferWallView.stopLoading(isFirstLoad, duration);
	}

	private void onLoadError(int requestType) {
		long duration = System.currentTimeMillis() - loadStartTime;
		mOfferWallView.showErrorView(isFirstLoad, requestType, duration);
	}

	/**
	 * Shows at most one native ad: only an "fb" source passes, and the first display clears
	 * isNativeNeedFill and cancels the timeout.
	 */
	private void refreshNativeOfferWall(NativeAd nativeAd) {
		if (checkNativeAd(nativeAd)) {
			if (isNativeNeedFill) {
				isNativeNeedFill = false;
				mHandler.removeMessages(MSG_REQUEST);
				List<NativeAd> list = new ArrayList<NativeAd>();
				list.add(nativeAd);
				mOfferWallView.refreshNativeOfferWall(list);
			}
		}
	}

	/**
	 * True only for a non-null ad whose source equals "fb"; TextUtils.equals also accepts a null
	 * source and returns false for it.
	 */
	private boolean checkNativeAd(NativeAd nativeAd) {
		if (nativeAd != null) {
			String adSource = nativeAd.getAdSource();
			if (TextUtils.equals("fb", adSource)) {
				return true;
			}
		}
		return false;
	}

	private void refreshDLOfferWall(List<NativeAd> list) {
		isDLNeedFill = false;
		List<NativeAd> refreshList = list;
		// 激励模式下去除已经奖励过的item
		if (OfferWallIncentiveConfig.isInCentive()) {
			refreshList = filterRewordedAd(list);
		}
		mOfferWallView.refreshDLOfferWall(refreshList);
	}

	/**
	 * Returns a new list of only the NativeAdDLWrapper items whose package AdTracker has not
	 * marked as rewarded; other NativeAd types are dropped. For example, [A rewarded, B] gives
	 * [B].
	 */
	private List<NativeAd> filterRewordedAd(List<NativeAd> list) {
		List<NativeAd> newList = new ArrayList<NativeAd>();
		for (NativeAd nativeAd : list) {
			if (nativeAd instanceof NativeAdDLWrapper) {
				NativeAdDLWrapper dlWrapper = (NativeAdDLWrapper) nativeAd;
				AdTracker tracker = AdTracker.getInstance();
				if (!tracker.isRewarded(dlWrapper.getAdData().pkgName)) {
					newList.add(nativeAd);
				}
			}
		}
		return newList;
	}

	/**
	 * MSG_REQUEST means the 10 s timeout ran out; MSG_SHOW_ERROR is the delayed no-network error.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_REQUEST) {
			// The load is over, so a retry or the next page can ask again.
			isLoading = false;
			onLoadError(ERR_CODE_TIMEOUT);
			LogHelper.d(TAG, "Poll data timeout.");
		} else if (msg.what == MSG_SHOW_ERROR) {
			onLoadError(ERR_CODE_NETWORK);
		}
		return false;
	}

	/**
	 * Removing both messages last keeps a late timeout or network error from reaching the view
	 * after teardown.
	 */
	public void destroy() {
		if (mDLAdsManager != null) {
			mDLAdsManager.destroy();
		}
		if (mDuNativeAd != null) {
			mDuNativeAd.destory();
		}
		mHandler.removeMessages(MSG_REQUEST);
		mHandler.removeMessages(MSG_SHOW_ERROR);
	}

	/**
	 * Called on the main looper, because DownloadAdsManager2 posts every callback there.
	 */
	private AdsArrivalListener mAdsArrivalListener = new AdsArrivalListener() {

		@Override
		public void onAdsError() {
			LogHelper.d(TAG, "offerwall adlist onAdsError isNativeError : " + isNativeError + ", isNativeNeedFill : "
					+ isNativeNeedFill);
			isDLError = true;
			// Shows the list error only when the native side cannot fill, because it has already
			// failed or is not needed (none configured, or one is already shown).
			if (isNativeError || !isNativeNeedFill) {
				mHandler.removeMessages(MSG_REQUEST);
				isLoading = false;
				onLoadError(ERR_CODE_LIST);
			}

			// A native ad loaded earlier is shown as a single banner in place of the list, when its
			// source is one the wall shows.
			if (isNativeNeedFill && checkNativeAd(mNativeAd)) {
				mHandler.removeMessages(MSG_REQUEST);
				isLoading = false;
				refreshNativeOfferWall(mNativeAd);
				long duration = System.currentTimeMillis() - loadStartTime;
				mOfferWallView.showSingleBannerView(ERR_CODE_SINGLE_BANNER2, duration);
			}
		}

		@Override
		public void onAdsArrival() {
			LogHelper.d(TAG, "offerwall adlist onAdsArrival mDLAdsManager.getValidCount() : "
					+ mDLAdsManager.getValidCount());
			// Cancels the timeout and ends loading even when the page holds no uninstalled apps;
			// in that case the view receives no list.
			mHandler.removeMessages(MSG_REQUEST);
			isLoading = false;
			// GP数据到达后，优先刷新。
			if (mDLAdsManager.getValidCount() > 0) {
				isDLNeedFill = true;
				List<NativeAd> list = mDLAdsManager.getDLAds();
				refreshDLOfferWall(list);
			}

			// Also shows a native ad that arrived while the list was loading;
			// refreshNativeOfferWall ignores null, non-"fb" or already shown ads.
			refreshNativeOfferWall(mNativeAd);
			onLoadFinish();
		}
	};

	// mobula监听器
	private DuAdListener mDuAdListener = new DuAdListener() {

		@Override
		public void onError(DuNativeAd nativeAd, AdError adError) {
			LogHelper.d(TAG, "offerwall native ad onError ErrorCode : " + adError.getErrorCode()
					+ ", ErrorMessage : " + adError.getErrorMessage());
			isNativeError = true;
			// While the list request is still pending or has succeeded, the list outcome decides
			// what the view shows.
			if (isDLError) {
				mHandler.removeMessages(MSG_REQUEST);
				isLoading = false;
				onLoadError(ERR_CODE_NATIVE);
			}
		}

		@Override
		public void onAdLoaded(DuNativeAd nativeAd) {
			mNativeAd = nativeAd.getRealSource();
			LogHelper.d(TAG, "offerwall native ad onAdLoaded isLoading : " + isLoading + ", isDLError : " + isDLError
					+ ", getAdSource : " + mNativeAd.getAdSource());
			// Outside a list load, the ad is shown at once. During a load, it replaces the wall as
			// a single banner (code 5) only if the list has already failed.
			if (!isLoading) {
				refreshNativeOfferWall(mNativeAd);
			} else if (isDLError && checkNativeAd(mNativeAd)) {// dl 出错
				mHandler.removeMessages(MSG_REQUEST);
				isLoading = false;
				refreshNativeOfferWall(mNativeAd);
				long duration = System.currentTimeMillis() - loadStartTime;
				mOfferWallView.showSingleBannerView(ERR_CODE_SINGLE_BANNER, duration);
			}
		}

		@Override
		public void onClick(DuNativeAd nativeAd) {
			LogHelper.d(TAG, "offerwall native ad onClick.");
		}
	};

}
