/*
 * Stand-in for a helper library (not part of this app) whose switch, when on, keeps the ad SDK
 * from starting. It is off unless a test's own call turns it on.
 */
package com.android.apps.pros;

import android.content.Context;

public class ProsHelper {

    private static boolean sEnabled;

    public static boolean isEnabled(Context context) {
        return sEnabled;
    }

    /** For tests only. */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
