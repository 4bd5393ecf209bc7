/*
 * Fills a cache from the offer list and reports to the listener only while a loadList is pending.
 * fillList and loadList start a load when the cache is empty, and one load is in flight at a time.
 * Each load arms a timeout on the main handler. Arrival, error or timeout clears the in-flight
 * flag. Arrival replaces the cache and delivers it.
 */
package com.duapps.ad.list.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A list request over the DU offer list of a pid: up to size ads of its first page. A request
 * that has no answer within TIMEOUT_MS ends with AdError.TIME_OUT_ERROR.
 */
public class NativeListRequest implements INativeListRequest {

    public static final long TIMEOUT_MS = 10000;

    private final Context mContext;
    private final int mPid;
    private final int mSize;
    private final List<NativeAd> mCache = new ArrayList<NativeAd>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadAdsManager2 mDownloadAds;
    private AdListArrivalListener mListener;
    /**
     * Set by loadList and cleared by deliver or fail, so each loadList gets at most one callback
     * and a fillList load only fills the cache.
     */
    private boolean mLoading;
    /**
     * A load is in flight; further requests return at once until it ends.
     */
    private boolean mRequesting;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // A late arrival after the timeout still fills the cache, but it is not reported
            // because fail has cleared mLoading.
            mRequesting = false;
            fail(AdError.TIME_OUT_ERROR);
        }
    };

    public NativeListRequest(Context context, int pid, int size) {
        mContext = context;
        mPid = pid;
        mSize = size;
    }

    @Override
    public void setListener(AdListArrivalListener listener) {
        mListener = listener;
    }

    @Override
    public void fillList() {
        if (mCache.isEmpty()) {
            request();
        }
    }

    @Override
    public void loadList() {
        mLoading = true;
        if (mCache.isEmpty()) {
            request();
        } else {
            deliver();
        }
    }

    @Override
    public void clearCache() {
        mCache.clear();
    }

    private void request() {
        if (mRequesting) {
            return;
        }
        // Without a network no load starts; during fillList nothing is reported.
        if (!Utils.checkNetWork(mContext)) {
            fail(AdError.NETWORK_ERROR);
            return;
        }
        mRequesting = true;
        // Made once and reused for later loads.
        if (mDownloadAds == null) {
            mDownloadAds = new DownloadAdsManager2(mPid, mContext, mArrivalListener);
        }
        mDownloadAds.loadAds(1);
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    private final AdsArrivalListener mArrivalListener = new AdsArrivalListener() {
        @Override
        public void onAdsArrival() {
            mHandler.removeCallbacks(mTimeout);
            mRequesting = false;
            List<NativeAd> ads = mDownloadAds.getDLAds();
            mCache.clear();
            // Keeps the first mSize ads; with size 5, eight ads give five and three ads give
            // three.
            mCache.addAll(ads.subList(0, Math.min(mSize, ads.size())));
            deliver();
        }

        @Override
        public void onAdsError() {
            mHandler.removeCallbacks(mTimeout);
            mRequesting = false;
            fail(AdError.NO_FILL);
        }
    };

    private void deliver() {
        if (mLoading && mListener != null) {
            mLoading = false;
            // A copy, so the listener cannot change the cache.
            mListener.onAdLoaded(new ArrayList<NativeAd>(mCache));
        }
    }

    private void fail(final AdError error) {
        if (mLoading && mListener != null) {
            mLoading = false;
            // Posted, so onAdError comes on the main thread after loadList returns, even when fail
            // runs inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdError(error);
                }
            });
        }
    }

    /**
     * Called by DuNativeAdsCache.destroy.
     */
    void destroy() {
        mHandler.removeCallbacks(mTimeout);
        if (mDownloadAds != null) {
            mDownloadAds.destroy();
        }
        mCache.clear();
        mListener = null;
    }
}
