package com.duapps.ad.base;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.duapps.ad.GameEventJSONParser;
import com.duapps.ad.games.ActivityLifecycleMonitor;
import com.duapps.ad.games.GameOffersManager;
import com.duapps.ad.games.ManifestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points. init starts the game scene ads; reportEvent is the edge of the DU stats service, which is not part of
 * this app: each report is written as one log line under STATS_TAG, with its values.
 */
public class DuAdNetwork {

    public static final String STATS_TAG = "DuAdStats";

    /**
     * Starts the game scene ads from their config, {"splash":{"pid":..},"start_game":{..},..}: the
     * scenes' placements, the activity lifecycle monitor and the game offers; then checks that the
     * manifest declares the SDK's providers.
     */
    public static void init(Application application, String json) {
        try {
            GameEventJSONParser.parser(application, new JSONObject(json));
        } catch (JSONException e) {
            LogHelper.e("DuAdNetwork", "bad scene config: " + e.getMessage());
        }
        ActivityLifecycleMonitor.registerActivityLifecycleCallbacks(application);
        GameOffersManager.getInstance().init(application);
        ManifestUtils.checkManifestDeclared(application);
    }

    public static void reportEvent(String event, Bundle values) {
        logEvent(STATS_TAG, event, values);
    }

    /** Writes one report as one log line under the tag: the event, then its values by key. */
    public static void logEvent(String tag, String event, Bundle values) {
        StringBuilder line = new StringBuilder(event);
        if (values != null) {
            for (String key : new java.util.TreeSet<String>(values.keySet())) {
                line.append(' ').append(key).append('=').append(values.get(key));
            }
        }
        Log.i(tag, line.toString());
    }
}
