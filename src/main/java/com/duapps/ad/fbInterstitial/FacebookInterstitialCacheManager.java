/*
 * Keeps a small cache of Facebook interstitial ads for one sid and refills it on its own handler
 * thread. refresh works out how many ads are missing, stores that as the batch size and posts one
 * message, and handleMessage then starts one load per missing ad, cycling through the placement
 * ids. The SDK listener turns each result into mToolboxRestCallback.onSuccess or onFail, which
 * count finished loads under mLock. When the count reaches the batch size, the batch state is
 * cleared so that a new refresh can start. poll drops expired wrappers and reports whether a
 * usable one was found.
 */
package com.duapps.ad.fbInterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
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
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FBInterstitial 广告数据拉取缓存管理类
 *
 */
public class FacebookInterstitialCacheManager extends BaseChannel<NativeAd> implements Handler.Callback{
    private static final String TAG = FacebookInterstitialCacheManager.class.getSimpleName();
    private static final int MSG_FETCH_FBINTERSTITIAL_DATA = 1029;
    /**
     * Cache size used by the constructor that takes none.
     */
    private static final int DEFAULT_CACHE_SIZE = 1;
    private Handler mPullHandler;
    private int mCacheSize;
    private FacebookInterstitialCache mAdCache = null;
    /**
     * Only the most recently started request; each doRefresh replaces it.
     */
    private InterstitialAd mInterstitialAd;
    private List<String> mPlacementIdList;
    /**
     * Shared by the whole batch and reset by each doRefresh, so reported load times run from the
     * latest start.
     */
    private long mStartTime;
    /**
     * Grows by one per load and is taken modulo the list size, so loads rotate through the
     * placement ids.
     */
    private int mIndexAdunitIDs = 0;
    /**
     * Number of loads in the current batch; zero means no batch is pending.
     */
    private int single_task_num = 0;
    /**
     * Loads of the current batch that have finished, successful or not.
     */
    private AtomicInteger count = new AtomicInteger(0);
    /**
     * Guards the check that starts a batch and the reset that ends it, so the two cannot
     * interleave.
     */
    private final Lock mLock = new ReentrantLock();

    /**
     * Each instance starts its own max-priority HandlerThread, and every load is issued from that
     * thread's looper.
     */
    public FacebookInterstitialCacheManager(Context context, int sid, long weight,int cacheSize, List<String> facebookInterstitialIdsList,String iType) {
        super(context, sid, weight, iType);
        this.mCacheSize = cacheSize;
        mPlacementIdList = facebookInterstitialIdsList;
        mAdCache = new FacebookInterstitialCache();

        HandlerThread handlerThread = new HandlerThread("fbinterstitial", Thread.MAX_PRIORITY);
        handlerThread.start();
        mPullHandler = new Handler(handlerThread.getLooper(), this);
    }
    public FacebookInterstitialCacheManager(Context context, int sid, long weight, List<String> facebookInterstitialIdsList,String iType) {
        this(context, sid, weight,DEFAULT_CACHE_SIZE, facebookInterstitialIdsList,iType);
    }

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }


    /**
     * The flag is stored by the base class as the fill marker before any early return.
     */
    @Override
    public void refresh(boolean isclick) {
    	super.refresh(isclick);
        // A cache size of zero turns refilling off.
        if (mCacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        // No new batch starts while one is running or while the device is offline.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        try {
            mLock.lock();
            // isRefreshing is set only once the handler runs, so this check also stops a second
            // message being posted before the first is handled.
            if (single_task_num == 0 && count.intValue() == 0) {
                // Example: cache size 3 with 1 valid ad gives 2, so one message leads to two
                // loads; a full cache gives 0 and nothing is posted.
                int cacheInterval = mCacheSize - mAdCache.getValidCount();
                if (cacheInterval > 0) {
                    single_task_num = cacheInterval;
                    Message message = mPullHandler.obtainMessage();
                    message.what = MSG_FETCH_FBINTERSTITIAL_DATA;
                    mPullHandler.sendMessage(message);
                }
            }
        } finally {
            mLock.unlock();
        }
    }


    /**
     * Keeps polling until it finds a valid wrapper or the cache is empty; if it finds none, the
     * result is null and is reported as FAIL.
     */
    @Override
    public NativeAd poll() {
        FacebookInterstitialWrapper adItem = null;
        do {
            adItem = mAdCache.poll();
        } while (adItem != null && !adItem.isValid());
        LogHelper.d(TAG, "上报获取fb插屏广告数据结果 SID = " + mSID);
        StatsReportHelper.reportGetFBInterstitialResult(mContext, adItem == null ? "FAIL" : "OK", mSID);
        return adItem;
    }

    @Override
    public int getValidCount() {
        return mAdCache.getValidCount();
    }

    /**
     * Clears the cache by destroying the cache object.
     */
    @Override
    public void clearCache() {
        mAdCache.destroy();
    }

    /**
     * Starts one load for the given placement id; the result comes back through
     * mInterstitialListener.
     */
    private void doRefresh(String placementId) {
        // Being offline is counted as a finished load through onFail, so the batch counter still
        // moves forward.
        if (!Utils.checkNetWork(mContext)) {
            // 先判断是否有网络,没有网络抛1000错误码
            mToolboxRestCallback.onFail(AdError.NETWORK_ERROR_CODE, AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return ;
        }

        LogHelper.d(TAG, "fbisId:" + placementId);
        mInterstitialAd = new InterstitialAd(mContext, placementId);
        mInterstitialAd.setAdListener(mInterstitialListener);
        mInterstitialAd.loadAd();
        mStartTime = SystemClock.elapsedRealtime();
        mToolboxRestCallback.onStart();
    }

    /**
     * Both outcomes bump count, and the one that reaches single_task_num ends the batch.
     */
    private ToolboxRestCallback<FacebookInterstitialWrapper> mToolboxRestCallback = new ToolboxRestCallback<FacebookInterstitialWrapper>() {

        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, FacebookInterstitialWrapper fbItmAdWrapper) {
            if (fbItmAdWrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", FBInterstitialWrapper is null!");
                return ;
            }

            LogHelper.d(TAG, "onSuccess status: " + status + ", FBInterstitialWrapper: " + fbItmAdWrapper);
            // The wrapper is cached before counting, so getValidCount already includes it when the
            // batch ends.
            mAdCache.push(fbItmAdWrapper);
            isError = false;
            try {
                mLock.lock();
                // Example: with a batch of 2, the first result makes count 1, and the second makes
                // it 2, which resets the batch.
                if (count.incrementAndGet() == single_task_num) {
                    isRefreshing = false;
                    single_task_num = 0;
                    count.set(0);
                }
            } finally {
                mLock.unlock();
            }
        }

        @Override
        public void onFail(int status, String msg) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            // isError reflects only the latest finished load.
            isError = true;
            try {
                mLock.lock();
                if (count.incrementAndGet() == single_task_num) {
                    isRefreshing = false;
                    single_task_num = 0;
                    count.set(0);
                }
            } finally {
                mLock.unlock();
            }
        }
    };


    /**
     * Runs on the handler thread and issues single_task_num loads one after another without
     * waiting for their results.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FETCH_FBINTERSTITIAL_DATA:
                isRefreshing = true;
                for (int i = 0; i < single_task_num; i++) {
                    // With no placement ids, the batch is cancelled and flagged as an error so
                    // that a later refresh can try again.
                    if (mPlacementIdList == null || mPlacementIdList.size() == 0) {
                        single_task_num = 0;
                        isRefreshing = false;
                        isError = true;
                        count.set(0);
                        break;
                    }

                    LogHelper.d(TAG, "开始拉取FBInterstitial广告数据 SID = " + mSID);
                    // Example: three ids and an index of 4 pick id 1, and the index then becomes
                    // 5.
                    int acturalIndex = (mIndexAdunitIDs++) % mPlacementIdList.size();
                    String fbItmId = mPlacementIdList.get(acturalIndex);
                    LogHelper.d(TAG, "FBInterstitial  DataSource FBInterstitialId = " + fbItmId);
                    doRefresh(fbItmId);
                }
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown ones.
        return true;
    }

    /**
     * One listener serves every InterstitialAd this class creates, so display, dismiss and click
     * events go to the wrapper made by the latest onAdLoaded.
     */
    InterstitialAdListener mInterstitialListener = new InterstitialAdListener() {
        public static final int SUCCESS_CODE = 200;
        private FacebookInterstitialWrapper mFBInterstitialWrapper = null;

        @Override
        public void onInterstitialDismissed(Ad ad) {
            LogHelper.d(TAG, "onInterstitialDismissed");
            ToolStatsHelper.reportFBInterstitialClose(mContext, mSID);
            if (mFBInterstitialWrapper != null) {
                mFBInterstitialWrapper.onAdDissmiss();
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            ToolStatsHelper.reportFBInterstitialShow(mContext, mSID);
            if (mFBInterstitialWrapper != null) {
                mFBInterstitialWrapper.onAdDisplay();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogHelper.d(TAG, "onAdClicked");
            if (mFBInterstitialWrapper != null) {
                mFBInterstitialWrapper.onClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        // A null mInterstitialAd is reported with code 2001 and counted as a failed load.
        @Override
        public void onAdLoaded(Ad ad) {
            if (mInterstitialAd == null) {
                LogHelper.d(TAG, "拉取FBInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + mSID
                        + Thread.currentThread());
                StatsReportHelper.reportFBInterstitialEnd(mContext, mSID, 2001, SystemClock.elapsedRealtime()
                        - mStartTime);
                mToolboxRestCallback.onFail ( AdError.UNKNOW_ERROR_CODE, AdError.UNKNOW_ERROR.getErrorMessage() );
                return ;
            }

            // The loaded ad is the one the callback names; mInterstitialAd is only the latest of a batch.
            mFBInterstitialWrapper = new FacebookInterstitialWrapper(mContext, mSID, (InterstitialAd) ad);
            // Clicks on the wrapper come back through mDataCallback, which forwards them to the
            // internal callback.
            mFBInterstitialWrapper.setMobulaAdListener(mDataCallback);
            // The wrapper is cached and counted before the stats report and the data callback run.
            mToolboxRestCallback.onSuccess(SUCCESS_CODE, mFBInterstitialWrapper);
            LogHelper.d(TAG, "拉取FBInterstitial广告数据成功!, mSID = " + mSID);
            StatsReportHelper.reportFBInterstitialEnd(mContext, mSID, SUCCESS_CODE, SystemClock.elapsedRealtime()
                    - mStartTime);
            mDataCallback.onAdLoaded(mFBInterstitialWrapper);
        }

        // The error is reported, counted toward the batch and sent to mDataCallback, which
        // forwards it only for fill refreshes.
        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            LogHelper.d(TAG, "拉取FBInterstitial广告数据失败!, mSID = " + mSID + ","
                    + "errorCode:" + adError.getErrorCode() + ", PId = " + ad.getPlacementId()+
                    Thread.currentThread()
            );

            StatsReportHelper.reportFBInterstitialEnd(mContext, mSID, adError.getErrorCode(), SystemClock.elapsedRealtime()
                    - mStartTime);
            mToolboxRestCallback.onFail(adError.getErrorCode(), adError.getErrorMessage());
            mDataCallback.onAdError(new AdError(adError.getErrorCode(),"load fail"));

        }
    };
}
