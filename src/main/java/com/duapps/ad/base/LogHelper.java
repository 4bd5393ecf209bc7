/*
 * Forwards debug, info and error messages to android.util.Log only after setLogEnabled(true); the
 * flag is one static field that starts false, so every call is silent by default.
 */
package com.duapps.ad.base;

import android.util.Log;

/**
 * The SDK's log: quiet until enabled.
 */
public class LogHelper {

    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogEnabled) {
            Log.e(tag, msg);
        }
    }
}
