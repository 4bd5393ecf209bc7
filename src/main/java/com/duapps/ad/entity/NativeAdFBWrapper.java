/*
 * Presents a Facebook native ad as a NativeAd. The constructor makes the wrapper the Facebook ad's
 * listener, so its error, load and click events reach the DuAdDataCallBack, with errors turned
 * into the SDK's AdError carrying code and message. Display getters and view registration go to
 * the Facebook ad. Validity depends only on age: up to 60 minutes after the wrapper was created.
 */
package com.duapps.ad.entity;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

import java.util.List;

/**
 * A Facebook native ad as a NativeAd. It hears the Facebook ad's events and passes them to its
 * callback.
 */
public class NativeAdFBWrapper implements NativeAd, AdListener {

    /** 60 minutes: after that the ad counts as invalid. */
    private static final long EXPIRE_TIME = 3600000L;

    private final com.facebook.ads.NativeAd mNativeAd;
    /**
     * Taken at construction, not when the ad loads, so isValid measures age from the wrapper's
     * creation.
     */
    private final long mCreateTime = System.currentTimeMillis();
    private DuAdDataCallBack mCallback;
    private String mImpressionType;

    public NativeAdFBWrapper(Context context, com.facebook.ads.NativeAd nativeAd, DuAdDataCallBack callback) {
        mNativeAd = nativeAd;
        mCallback = callback;
        // From here on the Facebook ad's events come to this wrapper's listener methods.
        nativeAd.setAdListener(this);
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        // Events are dropped while no callback is set, e.g. after destroy.
        if (mCallback != null) {
            mCallback.onAdError(new AdError(adError.getErrorCode(), adError.getErrorMessage()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (mCallback != null) {
            // The wrapper itself is passed, so receivers work with the NativeAd interface rather
            // than the Facebook type.
            mCallback.onAdLoaded(this);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (mCallback != null) {
            mCallback.onAdClick();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public String getAdCoverImageUrl() {
        return mNativeAd.getAdCoverImageUrl();
    }

    @Override
    public String getAdIconUrl() {
        return mNativeAd.getAdIconUrl();
    }

    @Override
    public String getAdSocialContext() {
        return mNativeAd.getAdSocialContext();
    }

    @Override
    public String getAdCallToAction() {
        return mNativeAd.getAdCallToAction();
    }

    @Override
    public String getAdBody() {
        return mNativeAd.getAdBody();
    }

    @Override
    public String getAdTitle() {
        return mNativeAd.getAdTitle();
    }

    @Override
    public float getAdStarRating() {
        // Always 0: no rating is read from the Facebook ad.
        return 0;
    }

    @Override
    public void registerViewForInteraction(View view) {
        mNativeAd.registerViewForInteraction(view);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        mNativeAd.registerViewForInteraction(view);
    }

    @Override
    public void unregisterView() {
        mNativeAd.unregisterView();
    }

    @Override
    public void destroy() {
        // Destroys the Facebook ad and drops the callback, so later events reach no one.
        mNativeAd.destroy();
        mCallback = null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
        mCallback = callback;
    }

    @Override
    public void setProcessClickUrlCallback(DuClickCallback callback) {
    }

    @Override
    public boolean isValid() {
        // E.g. created at t: at t + 3,600,000 ms it is still valid (the check is <=), at t +
        // 3,600,001 it is not. Whether the ad ever loaded is not checked.
        return System.currentTimeMillis() - mCreateTime <= EXPIRE_TIME;
    }

    @Override
    public String getId() {
        // The Facebook placement id, whereas the list wrapper uses its ad id.
        return mNativeAd.getPlacementId();
    }

    @Override
    public int getAdChannelType() {
        return 1;
    }

    /** The Facebook ad itself. */
    @Override
    public Object getOrgAdData() {
        return mNativeAd;
    }

    @Override
    public Object getRealData() {
        // Returns the same Facebook object as getOrgAdData.
        return mNativeAd;
    }

    @Override
    public String getImpressionType() {
        return mImpressionType;
    }

    @Override
    public void setImpressionType(String impressionType) {
        mImpressionType = impressionType;
    }

    @Override
    public String getSourceType() {
        return "fb";
    }

    @Override
    public String getAdSource() {
        // Fixed to "fb", matching the source type, whereas the list wrapper reports the source it
        // was given.
        return "fb";
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public int getInctRank() {
        return -1;
    }
}
