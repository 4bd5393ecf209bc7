/*
 * Records the kind and time of the most recently opened full-screen ad in one shared, lazily
 * created instance. Each open callback overwrites both fields together, and the time comes from
 * SystemClock.elapsedRealtime, which keeps counting through sleep and is not moved by wall-clock
 * changes.
 */
package com.admob.ads.state;

import android.os.SystemClock;

/**
 * Keeps which kind of full-screen ad opened last, and when.
 */
public class AdOpenTracker {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_INTERSTITIAL = 1;
    public static final int TYPE_REWARDED_VIDEO = 2;

    private static AdOpenTracker instance;

    private int lastOpenedType = TYPE_NONE;
    private long lastOpenedTime;

    /**
     * Synchronized so that two threads calling it for the first time still get the same instance.
     */
    public static synchronized AdOpenTracker getInstance() {
        if (instance == null) {
            instance = new AdOpenTracker();
        }
        return instance;
    }

    public void onInterstitialOpened() {
        opened(TYPE_INTERSTITIAL);
    }

    public void onRewardedVideoOpened() {
        opened(TYPE_REWARDED_VIDEO);
    }

    private void opened(int type) {
        lastOpenedType = type;
        lastOpenedTime = SystemClock.elapsedRealtime();
    }
}
