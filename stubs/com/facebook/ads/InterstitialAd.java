/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): an
 * interstitial. A shown ad is a plain full-screen dialog naming its placement; a tap on its body is
 * a click and its close button dismisses it.
 */
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.AdDialog;

public class InterstitialAd implements Ad {

    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdLoader.load(this, mListener, () -> mLoaded = true);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        final InterstitialAdListener listener = mListener;
        new AdDialog(mContext, "Facebook interstitial\n" + mPlacementId,
                () -> listener.onAdClicked(this), () -> listener.onInterstitialDismissed(this)).show();
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
