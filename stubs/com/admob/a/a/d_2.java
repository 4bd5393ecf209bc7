/*
 * Stand-in for a part of an ad SDK (not part of this app) that follows the app's activities:
 * each hook is one log line under TAG.
 */
package com.admob.a.a;

import android.app.Activity;
import android.util.Log;

public class d_2 {

    public static final String TAG = "AdActivityHooks";
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** The activity was created. */
    public void a(Activity activity) {
        Log.i(TAG, "created " + activity.getLocalClassName());
    }

    /** The activity was resumed. */
    public void b(Activity activity) {
        Log.i(TAG, "resumed " + activity.getLocalClassName());
    }

    /** The activity was paused. */
    public void c(Activity activity) {
        Log.i(TAG, "paused " + activity.getLocalClassName());
    }

    /** The activity was destroyed. */
    public void d(Activity activity) {
        Log.i(TAG, "destroyed " + activity.getLocalClassName());
    }
}
