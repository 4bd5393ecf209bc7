/*
 * Adapts a loaded Facebook InterstitialAd to the NativeAd interface. Most text and image getters
 * return null, and registering a view just shows the interstitial. The wrapper stops being valid
 * 30 minutes after it is created. The cache manager's listener drives its display, dismiss and
 * click hooks, which pass events to the inner interstitial listener or the data callback.
 */
package com.duapps.ad.fbInterstitial;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.interstitial.InnerInterstitialAdListener;
import com.duapps.ad.stats.ToolStatsHelper;
import com.facebook.ads.InterstitialAd;

import java.util.List;

public class FacebookInterstitialWrapper implements NativeAd {
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when the wrapper is built, which happens when the ad finishes loading.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * 1,800,000 ms, which is 30 minutes.
     */
    private static final long RPDATA_EXPIRE_TIME = 1800000L;
    private DuAdDataCallBack mDataCallBack;
    private InnerInterstitialAdListener mInnerListener;
    private int mSid;

    public FacebookInterstitialWrapper(Context context, int sid, InterstitialAd interstitialAd) {
        mContext = context;
        mInterstitialAd = interstitialAd;
        mSid = sid;
    }

    @Override
    public void unregisterView() {

    }

    /**
     * The test uses a strict greater-than: at exactly 30 minutes the ad is still valid, and one
     * millisecond later it is not.
     */
    @Override
    public boolean isValid() {
        return System.currentTimeMillis() - createTime > RPDATA_EXPIRE_TIME ? false : true;
    }

    @Override
    public void registerViewForInteraction(View container) {
        registerViewForInteraction(container, null);
    }

    @Override
    public void registerViewForInteraction(View container, List<View> clickView) {
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if(mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 17;
    }

    @Override
    public Object getOrgAdData() {
        return null;
    }

    @Override
    public String getImpressionType() {
        return null;
    }

    @Override
    public void setImpressionType(String impression) {

    }

    @Override
    public void setProcessClickUrlCallback(DuClickCallback callback) {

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
        // A fixed rating, because an interstitial carries none.
        return 4.5f;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack adDataCallback) {
        mDataCallBack = adDataCallback;
    }
    /**
     * Receives display and dismiss events; until it is set, those events are dropped.
     */
    public void setInnerInterstitialAdListener(InnerInterstitialAdListener listener) {
        mInnerListener = listener;
    }
    public void onAdDisplay() {
        if(mInnerListener != null) {
            mInnerListener.onAdDisplayed();
        }
    }

    public void onAdDissmiss() {
        if(mInnerListener != null) {
            mInnerListener.onAdDismissed();
        }
    }

    /**
     * The click stat is reported whether or not a data callback is set.
     */
    public void onClicked() {
        if(mDataCallBack != null) {
            mDataCallBack.onAdClick();
        }
        ToolStatsHelper.reportFBInterstitialClick(mContext, mSid);
    }

    @Override
    public String getSourceType() {
        return "fbis";
    }

    @Override
    public String getAdSource() {
        return "fbis";
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public int getInctRank() {
        return -1;
    }
    /**
     * Exposes the wrapped SDK ad itself.
     */
    @Override
    public Object getRealData() {
        return mInterstitialAd;
    }
}
