package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The offer wall's first-load state over its list: 0 done (hidden), 1 loading, 2 failed, where a
 * tap retries.
 */
public class LoadingView extends TextView {

    private int mState;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLoadingState(0);
    }

    public int getState() {
        return mState;
    }

    public void setLoadingState(int state) {
        mState = state;
        setVisibility(state == 0 ? GONE : VISIBLE);
        setText(state == 2 ? "Loading failed. Tap to retry." : "Loading\u2026");
    }
}
