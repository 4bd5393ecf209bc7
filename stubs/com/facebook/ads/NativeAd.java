/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): a native
 * ad. Its text is made from its placement and its images are the placeholder beside this file.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Loading only sets mLoaded through AdLoader; texts come from the placement id, the context is
 * ignored, and registering a view sets its click handler and logs an impression.
 */
public class NativeAd implements Ad {

    private final String mPlacementId;
    private AdListener mListener;
    private boolean mLoaded;
    private View mView;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdLoader.load(this, mListener, () -> mLoaded = true);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public String getAdTitle() {
        return "Sponsored " + mPlacementId;
    }

    public String getAdBody() {
        return "An ad of placement " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getAdSocialContext() {
        return "Facebook";
    }

    public String getAdIconUrl() {
        return NativeAd.class.getResource("placeholder_icon.png").toString();
    }

    public String getAdCoverImageUrl() {
        return NativeAd.class.getResource("placeholder_cover.png").toString();
    }

    public void registerViewForInteraction(View view) {
        unregisterView();
        mView = view;
        view.setOnClickListener(v -> mListener.onAdClicked(this));
        mListener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (mView != null) {
            mView.setOnClickListener(null);
            mView = null;
        }
    }

    public void destroy() {
        unregisterView();
        mLoaded = false;
    }
}
