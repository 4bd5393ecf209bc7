package com.duapps.ad.base;

import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's entry points. reportEvent is the edge of the DU stats service, which is not part of
 * this app: each report is written as one log line under STATS_TAG, with its values.
 */
public class DuAdNetwork {

    public static final String STATS_TAG = "DuAdStats";

    public static void reportEvent(String event, Bundle values) {
        StringBuilder line = new StringBuilder(event);
        if (values != null) {
            for (String key : new java.util.TreeSet<String>(values.keySet())) {
                line.append(' ').append(key).append('=').append(values.get(key));
            }
        }
        Log.i(STATS_TAG, line.toString());
    }
}
