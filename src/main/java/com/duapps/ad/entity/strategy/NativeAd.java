/*
 * Common face of an ad from any channel: text and image getters for showing it, view registration
 * so taps open it, unregister and destroy for teardown, callbacks for its events, and its
 * validity, id, channel and source for choosing and reporting it.
 */
package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.video.DuVideoController;

import java.util.List;

/**
 * One ad from any channel: what it shows, and the view that a tap on opens it.
 */
public interface NativeAd {

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdCallToAction();

    String getAdBody();

    String getAdTitle();

    float getAdStarRating();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickViews);

    void unregisterView();

    void destroy();

    void setMobulaAdListener(DuAdDataCallBack callback);

    void setProcessClickUrlCallback(DuClickCallback callback);

    /**
     * NativeAdCache counts ads by this; a list ad is valid while it holds AdData, a Facebook ad
     * for 60 minutes.
     */
    boolean isValid();

    String getId();

    int getAdChannelType();

    Object getOrgAdData();

    Object getRealData();

    String getImpressionType();

    void setImpressionType(String impressionType);

    String getSourceType();

    String getAdSource();

    DuVideoController getVideoController();

    int getInctRank();
}
