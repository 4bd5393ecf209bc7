/*
 * Sends named Firebase Analytics events, each carrying a "times" parameter: an int 1 for plain
 * counts, or a float given by the caller for timed events. One shared instance is built from the
 * first context passed in.
 */
package net.lanrabex.game.ballbattle.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getSimpleName();
    private static AnalyticsTracker instance;

    private Context context;
    private FirebaseAnalytics analytics;

    private AnalyticsTracker(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Later contexts are ignored once the instance exists.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    public void sendRemoteEvent(String key) {
        if(AdConfig.debugEnabled){
            Log.d(TAG,"==================sendToRemotesAds key:"+key);
        }
        Bundle b = new Bundle();
        // Every plain event carries times=1, so summing the parameter counts occurrences.
        b.putInt("times", 1);
        analytics.logEvent(key, b);
    }

    public void sendRemoteEventWithTime(String key, float time) {
        if(AdConfig.debugEnabled){
            Log.d(TAG,"==================sendToRemoteTime key:"+key+",time:"+time);
        }
        Bundle b = new Bundle();
        // Uses the same "times" key as counts, but as a float holding the given duration.
        b.putFloat("times", time);
        analytics.logEvent(key, b);
    }
}
