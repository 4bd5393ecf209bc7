/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not part of this app): a banner,
 * a plain strip naming its placement. A tap on it is a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String mPlacementId;
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(25, 118, 210));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> mListener.onAdClicked(this));
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdLoader.load(this, mListener, () -> setText("Banner ad " + mPlacementId));
    }

    /** Releases the banner: it reports nothing more. */
    public void destroy() {
        mListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mListener.onLoggingImpression(this);
    }
}
