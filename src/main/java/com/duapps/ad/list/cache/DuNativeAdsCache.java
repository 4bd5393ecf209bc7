/*
 * Keeps one list request per pid for the whole process, behind a lazily made singleton. A caller
 * gets or creates the request of a pid, and destroy releases and drops it.
 */
package com.duapps.ad.list.cache;

import android.content.Context;
import android.util.SparseArray;

/**
 * The list requests of the app, one a pid.
 */
public class DuNativeAdsCache {

    private static DuNativeAdsCache sInstance;

    private final Context mContext;
    private final SparseArray<NativeListRequest> mRequests = new SparseArray<NativeListRequest>();

    private DuNativeAdsCache(Context context) {
        // Holds the application context so the static instance keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized DuNativeAdsCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DuNativeAdsCache(context);
        }
        return sInstance;
    }

    /** The request of the pid, made with the size on first use. */
    public INativeListRequest getCachePool(int pid, int size) {
        // The size counts only when the request is created; later calls with another size get the
        // existing request.
        NativeListRequest request = mRequests.get(pid);
        if (request == null) {
            request = new NativeListRequest(mContext, pid, size);
            mRequests.put(pid, request);
        }
        return request;
    }

    public void destroy(int pid) {
        NativeListRequest request = mRequests.get(pid);
        if (request != null) {
            request.destroy();
            // Removing it lets the next getCachePool build a fresh request.
            mRequests.remove(pid);
        }
    }
}
