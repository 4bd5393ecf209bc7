/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this app): the root view of
 * a content native ad, which is told which of its views shows what.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    View headline, logo, body, image, callToAction;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headline = view;
    }

    public void setLogoView(View view) {
        logo = view;
    }

    public void setBodyView(View view) {
        body = view;
    }

    public void setImageView(View view) {
        image = view;
    }

    public void setCallToActionView(View view) {
        callToAction = view;
    }
}
