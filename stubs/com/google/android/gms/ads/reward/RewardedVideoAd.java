/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this app): a rewarded video.
 * A load answers on the main thread, and fails when the ad unit id is empty. A shown video is an
 * AdDialog that plays for PLAY_MS on the main looper; it pays its reward only when it has played
 * to the end before it is closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdDialog;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final long PLAY_MS = 3000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded;

    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mAdUnitId = adUnitId;
        mHandler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                mLoaded = true;
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final RewardedVideoAdListener listener = mListener;
        final AdDialog dialog = new AdDialog(mContext, "Rewarded video\n" + mAdUnitId,
                listener::onRewardedVideoAdLeftApplication, listener::onRewardedVideoAdClosed);
        dialog.show();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        mHandler.postDelayed(() -> {
            if (dialog.isShowing()) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
        }, PLAY_MS);
    }
}
