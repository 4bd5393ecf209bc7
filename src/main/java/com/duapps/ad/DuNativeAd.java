/*
 * Keeps a queue of ready native ads for one placement and hands them out one at a time. refresh
 * starts at most one fetch at a time, either from a rotating Facebook placement or from the DU
 * download manager; fetched ads enter mCache through mDataCallBack or mArrivalListener, and
 * deliver moves the head of the queue into mCurrent only while a load is waiting. Listener calls
 * are posted to the main looper, so they arrive after the current call returns. A failure clears
 * the refresh flag and is reported only when a load is waiting.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.NativeAdFBWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad for a placement. Without placement ids its ads come from the DU offer list of the
 * pid; with them, from Facebook native ads of those placements, used in turn. fill keeps up to
 * cacheSize ads; load hands the next one to the listener's onAdLoaded, and the getters then read
 * it.
 */
public class DuNativeAd {

    private static final String TAG = "DuNativeAd";

    private final Context mContext;
    private final int mSid;
    private final int mCacheSize;
    private final List<String> mPlacementIds;
    /**
     * Ads are removed from the front, so the oldest fetched ad is handed out first.
     */
    private final List<NativeAd> mCache = new ArrayList<NativeAd>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DuAdListener mListener;
    private DownloadAdsManager2 mDownloadAds;
    private NativeAd mCurrent;
    private int mPlacementIndex;
    private boolean mLoading;
    private boolean mRefreshing;

    private final DuAdDataCallBack mDataCallBack = new DuAdDataCallBack() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            // Clearing the flag before caching lets a later fill or load start another fetch.
            mRefreshing = false;
            mCache.add(ad);
            deliver();
        }

        @Override
        public void onAdError(AdError error) {
            fail(error);
        }

        @Override
        public void onAdClick() {
            if (mListener != null) {
                mListener.onClick(DuNativeAd.this);
            }
        }
    };

    public DuNativeAd(Context context, int pid, int cacheSize) {
        // Passing no placement ids means refresh always uses the DU download path for this pid.
        this(context, pid, null, cacheSize, "dl");
    }

    public DuNativeAd(Context context, int sid, List<String> placementIds, int cacheSize, String source) {
        mContext = context;
        mSid = sid;
        mPlacementIds = placementIds;
        // A cache size of zero or less becomes 1, so fill still fetches whenever the cache is
        // empty.
        mCacheSize = Math.max(1, cacheSize);
    }

    public void setMobulaAdListener(DuAdListener listener) {
        mListener = listener;
    }

    /** Loads ads into the cache, up to its size. */
    public void fill() {
        // Starts at most one fetch even when several slots are free; while a fetch is in flight
        // this does nothing.
        if (mCache.size() < mCacheSize) {
            refresh();
        }
    }

    /** Hands the next ad to the listener, loading one first when the cache is empty. */
    public void load() {
        // Set before refresh so that an ad arriving later is still delivered; a second load before
        // delivery merges into the same single delivery.
        mLoading = true;
        if (mCache.isEmpty()) {
            refresh();
        } else {
            deliver();
        }
    }

    private void refresh() {
        if (mRefreshing) {
            return;
        }
        // Without a network, a waiting load fails at once with NETWORK_ERROR; a fill with no load
        // waiting only clears the refresh flag.
        if (!Utils.checkNetWork(mContext)) {
            fail(AdError.NETWORK_ERROR);
            return;
        }
        mRefreshing = true;
        if (mPlacementIds != null && !mPlacementIds.isEmpty()) {
            // The index taken modulo the list size rotates the placements: with three ids,
            // successive fetches use ids 0, 1, 2, 0 and so on.
            String placementId = mPlacementIds.get(mPlacementIndex++ % mPlacementIds.size());
            LogHelper.d(TAG, "load fb native ad " + placementId);
            com.facebook.ads.NativeAd fbAd = new com.facebook.ads.NativeAd(mContext, placementId);
            new NativeAdFBWrapper(mContext, fbAd, mDataCallBack);
            fbAd.loadAd();
        } else {
            if (mDownloadAds == null) {
                mDownloadAds = new DownloadAdsManager2(mSid, mContext, mArrivalListener);
            }
            // Asks for one ad; the arrival listener then copies as many ads as the cache has room
            // for.
            mDownloadAds.loadAds(1);
        }
    }

    private final AdsArrivalListener mArrivalListener = new AdsArrivalListener() {
        @Override
        public void onAdsArrival() {
            mRefreshing = false;
            // Ads beyond the cache size are left in the manager's list and are not cached.
            for (NativeAd ad : mDownloadAds.getDLAds()) {
                if (mCache.size() >= mCacheSize) {
                    break;
                }
                ad.setMobulaAdListener(mDataCallBack);
                mCache.add(ad);
            }
            deliver();
        }

        @Override
        public void onAdsError() {
            fail(AdError.NO_FILL);
        }
    };

    private void deliver() {
        // Does nothing unless a load is waiting, so fill only stocks the cache.
        if (!mLoading || mCache.isEmpty()) {
            return;
        }
        mLoading = false;
        // The ad is taken before posting, so the getters already return the new ad when onAdLoaded
        // runs.
        mCurrent = mCache.remove(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(DuNativeAd.this);
                }
            }
        });
    }

    private void fail(final AdError error) {
        mRefreshing = false;
        // With no load waiting, the error is dropped and only the refresh flag is reset.
        if (!mLoading) {
            return;
        }
        mLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(DuNativeAd.this, error);
                }
            }
        });
    }

    /** The ad that load handed out last. */
    public NativeAd getRealSource() {
        return mCurrent;
    }

    public String getImageUrl() {
        return mCurrent == null ? null : mCurrent.getAdCoverImageUrl();
    }

    public String getIconUrl() {
        return mCurrent == null ? null : mCurrent.getAdIconUrl();
    }

    public String getTitle() {
        return mCurrent == null ? null : mCurrent.getAdTitle();
    }

    public String getShortDesc() {
        return mCurrent == null ? null : mCurrent.getAdBody();
    }

    public String getCallToAction() {
        return mCurrent == null ? null : mCurrent.getAdCallToAction();
    }

    public Object getOrgAdData() {
        return mCurrent == null ? null : mCurrent.getOrgAdData();
    }

    public void registerViewForInteraction(View view) {
        if (mCurrent != null) {
            mCurrent.registerViewForInteraction(view);
        }
    }

    /**
     * Destroys the cached ads and clears the listener, so callbacks already posted find it null
     * and do nothing.
     */
    public void destory() {
        if (mDownloadAds != null) {
            mDownloadAds.destroy();
            mDownloadAds = null;
        }
        for (NativeAd ad : mCache) {
            ad.destroy();
        }
        mCache.clear();
        mListener = null;
        mLoading = false;
    }
}
