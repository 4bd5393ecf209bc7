/*
 * Stand-in for the IPL client (a reporting client, not part of this app): each call is one log
 * line under TAG.
 */
package com.ipl.iplclient.reporter;

import android.util.Log;

import com.ipl.iplclient.levels.IplReportLevels;

public class IplReporter {

    public static final String TAG = "IplReporter";

    public static void report(IplReportLevels.Level level) {
        Log.i(TAG, "report " + level);
    }

    public static void record(String key, String value) {
        Log.i(TAG, "record " + key + "=" + value);
    }
}
