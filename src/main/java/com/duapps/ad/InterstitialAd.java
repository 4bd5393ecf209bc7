/*
 * Loads and shows one placement's interstitials through a list of channels built once from the
 * license manager's saved ids. load refreshes every channel and then checks them on the main
 * looper every 100 ms: the first channel with a valid ad ends the load with success, all channels
 * errored or empty and idle end it with no fill, and 10 s with neither ends it with a time-out.
 * show takes the first available ad in channel order, passes its display and dismiss events to the
 * listener and records the impression.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.admobInterstitial.AdmobInterstitialCacheManager;
import com.duapps.ad.admobInterstitial.AdmobInterstitialWrapper;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.entity.strategy.BaseChannel;
import com.duapps.ad.entity.strategy.EmptyChannel;
import com.duapps.ad.entity.strategy.InternalNativeCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.fbInterstitial.FacebookInterstitialCacheManager;
import com.duapps.ad.fbInterstitial.FacebookInterstitialWrapper;
import com.duapps.ad.games.AdIntervalManager;
import com.duapps.ad.games.MainSceneInterstitial;
import com.duapps.ad.interstitial.InnerInterstitialAdListener;
import com.duapps.ad.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial for a placement (pid). Its channels are the Facebook and AdMob interstitial ids
 * saved for the pid, or the empty channel when there are none. load answers onAdReceive once a
 * channel holds a valid ad, or onAdFail; show keeps to the AdIntervalManager limits and shows a
 * game offer instead at the interstitial/offer interval.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    /** How long a load waits for a channel's ad. */
    public static final long LOAD_TIMEOUT_MS = 10000;
    private static final long CHECK_INTERVAL_MS = 100;

    /**
     * Static, so it is shared by every instance in the process and read through
     * getLashInterAdShowTime.
     */
    private static long sLastInterAdShowTime;

    private final Context mContext;
    private final int mPid;
    private final List<BaseChannel> mChannels = new ArrayList<BaseChannel>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private InterstitialListener mListener;
    private boolean mLoading;
    private long mLoadStart;

    private final InternalNativeCallback mChannelCallback = new InternalNativeCallback() {
        @Override
        public void onAdLoaded(NativeAd ad) {
        }

        @Override
        public void onAdClick(BaseChannel channel) {
            if (mListener != null) {
                mListener.onAdClicked();
            }
        }

        @Override
        public void onAdError(BaseChannel channel, AdError error) {
            // Channel errors are only logged; the periodic check sees them through each channel's
            // isError flag.
            LogHelper.d(TAG, "channel error " + error.getErrorCode());
        }
    };

    private final Runnable mCheckLoad = new Runnable() {
        @Override
        public void run() {
            // A destroy or an earlier finish clears mLoading, so a check that is already queued
            // stops here.
            if (!mLoading) {
                return;
            }
            boolean allFailed = true;
            for (BaseChannel channel : mChannels) {
                if (channel.getValidCount() > 0) {
                    finishLoad(0);
                    return;
                }
                // A channel counts as finished when it has errored or holds nothing, and is not
                // refreshing. For example, if channel A has errored while channel B is still
                // refreshing, allFailed is false and checking goes on until the time-out.
                allFailed &= (channel.isError || channel.getCacheSize() == 0) && !channel.isRefreshing;
            }
            if (allFailed) {
                finishLoad(AdError.NO_FILL_ERROR_CODE);
            } else if (System.currentTimeMillis() - mLoadStart >= LOAD_TIMEOUT_MS) {
                finishLoad(AdError.TIME_OUT_CODE);
            } else {
                mHandler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public InterstitialAd(Activity activity, int pid) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mPid = pid;
        ToolboxLicenseManager license = ToolboxLicenseManager.getInstance(mContext);
        List<String> fbisids = license.getFbisidsId(pid);
        // The Facebook channel is added before the AdMob one, so both the check and show try it
        // first.
        if (!fbisids.isEmpty()) {
            mChannels.add(new FacebookInterstitialCacheManager(activity, pid, 0, fbisids, "fbis"));
        }
        List<String> amisids = license.getAdisidsId(pid);
        if (!amisids.isEmpty()) {
            mChannels.add(new AdmobInterstitialCacheManager(activity, pid, 0, amisids, "admobis"));
        }
        if (mChannels.isEmpty()) {
            // The empty channel keeps the list non-empty, so the check loop always has a channel
            // to look at.
            mChannels.add(EmptyChannel.INSTANCE);
        }
        for (BaseChannel channel : mChannels) {
            channel.setMobulaCallBack(mChannelCallback);
        }
    }

    /** The time the last interstitial was shown, in ms; 0 before any. */
    public static long getLashInterAdShowTime() {
        return sLastInterAdShowTime;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void updateContext(Activity activity) {
        mActivity = activity;
    }

    /** Refreshes the channels' caches. */
    public void fill() {
        for (BaseChannel channel : mChannels) {
            channel.refresh(true);
        }
    }

    public void load() {
        // Without a network, the load fails at once with NETWORK_ERROR_CODE, and this result is
        // posted to the listener like any other.
        if (!Utils.checkNetWork(mContext)) {
            mLoading = true;
            finishLoad(AdError.NETWORK_ERROR_CODE);
            return;
        }
        for (BaseChannel channel : mChannels) {
            // Error flags are cleared before refreshing; otherwise a channel's last failure would
            // end the new load at once as no fill.
            channel.isError = false;
        }
        fill();
        mLoading = true;
        mLoadStart = System.currentTimeMillis();
        // Removing any pending check before posting a new one keeps a single check loop when load
        // is called again.
        mHandler.removeCallbacks(mCheckLoad);
        mHandler.post(mCheckLoad);
    }

    private void finishLoad(final int errorCode) {
        mLoading = false;
        // Results are posted, so the listener hears them on the main thread after the current call
        // has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (errorCode == 0) {
                    mListener.onAdReceive();
                } else {
                    mListener.onAdFail(errorCode);
                }
            }
        });
    }

    public void show() {
        // While the limit holds, nothing is shown and the listener is not told.
        if (AdIntervalManager.isLimit(mContext)) {
            LogHelper.d(TAG, "show limited, pid " + mPid);
            return;
        }
        // At the interstitial/offer interval a game offer is shown instead and the impression
        // count is reset; no channel ad is used.
        if (AdIntervalManager.isIntersAdIntervalLimit(mContext)) {
            MainSceneInterstitial.getInstance().show(mActivity);
            AdIntervalManager.resetIntersAdImpCount(mContext);
            return;
        }
        for (BaseChannel channel : mChannels) {
            // poll takes the ad out of the channel, so each ad is shown at most once.
            NativeAd ad = (NativeAd) channel.poll();
            if (ad != null) {
                InnerInterstitialAdListener inner = new InnerInterstitialAdListener() {
                    @Override
                    public void onAdDisplayed() {
                        if (mListener != null) {
                            mListener.onAdPresent();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (mListener != null) {
                            mListener.onAdDismissed();
                        }
                    }
                };
                if (ad instanceof FacebookInterstitialWrapper) {
                    ((FacebookInterstitialWrapper) ad).setInnerInterstitialAdListener(inner);
                } else if (ad instanceof AdmobInterstitialWrapper) {
                    ((AdmobInterstitialWrapper) ad).setInnerInterstitialAdListener(inner);
                }
                // The ad is registered with the stored activity's decor view, so updateContext
                // must have been called after an activity change, or the old activity's window is
                // used.
                ad.registerViewForInteraction(mActivity.getWindow().getDecorView());
                AdIntervalManager.recordIntersAdImpCount(mContext);
                sLastInterAdShowTime = System.currentTimeMillis();
                return;
            }
        }
        // Reached only when no channel had an ad; unlike load results, this failure is reported
        // directly rather than posted.
        if (mListener != null) {
            mListener.onAdFail(AdError.NO_FILL_ERROR_CODE);
        }
    }

    public void destory() {
        mLoading = false;
        // Stops the check loop so it no longer reads the channels that are being destroyed.
        mHandler.removeCallbacks(mCheckLoad);
        for (BaseChannel channel : mChannels) {
            channel.clearCache();
            channel.onDestroy();
        }
        mListener = null;
    }
}
