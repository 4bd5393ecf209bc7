/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this app): the root view of
 * an app-install native ad, which is told which of its views shows what.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {

    View headline, icon, body, image, starRating, callToAction;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headline = view;
    }

    public void setIconView(View view) {
        icon = view;
    }

    public void setBodyView(View view) {
        body = view;
    }

    public void setImageView(View view) {
        image = view;
    }

    public void setStarRatingView(View view) {
        starRating = view;
    }

    public void setCallToActionView(View view) {
        callToAction = view;
    }
}
