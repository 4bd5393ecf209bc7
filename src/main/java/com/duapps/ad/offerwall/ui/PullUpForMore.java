package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The offer wall list's footer: 0 idle, 2 loading the next page, 3 no more pages.
 */
public class PullUpForMore extends TextView {

    private int mOptions;

    public PullUpForMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFooterViewOptions() {
        return mOptions;
    }

    public void setFooterViewOptions(int options) {
        mOptions = options;
        setText(options == 2 ? "Loading more\u2026" : options == 3 ? "No more apps" : "");
    }
}
