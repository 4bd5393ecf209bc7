package com.duapps.ad.internal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread: where views and listeners are served.
 */
public class ThreadUtils {

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUi(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
