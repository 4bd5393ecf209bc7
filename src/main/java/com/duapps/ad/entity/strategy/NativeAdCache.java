/*
 * A FIFO of loaded ads guarded by the cache's own lock: push adds at the tail, poll takes the
 * oldest or null when empty, getValidCount counts without removing, and destroy destroys every ad
 * and empties it.
 */
package com.duapps.ad.entity.strategy;

import java.util.LinkedList;

/**
 * The loaded ads of a channel, oldest first.
 */
public class NativeAdCache<T extends NativeAd> {

    private final LinkedList<T> mAds = new LinkedList<T>();

    public synchronized void push(T ad) {
        mAds.add(ad);
    }

    public synchronized T poll() {
        return mAds.poll();
    }

    public synchronized int getValidCount() {
        int count = 0;
        for (T ad : mAds) {
            if (ad.isValid()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void destroy() {
        for (T ad : mAds) {
            ad.destroy();
        }
        mAds.clear();
    }
}
