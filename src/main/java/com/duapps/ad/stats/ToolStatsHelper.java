package com.duapps.ad.stats;

import android.content.Context;
import android.os.Bundle;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.AdData;

/**
 * Reports of what the user saw and did with ads to the DU tool stats service. That service is not
 * part of this app: each report is written as one log line under TAG, with its values, apart from
 * the event reports of DuAdNetwork.reportEvent.
 */
public class ToolStatsHelper {

    public static final String TAG = "DuToolStats";

    private static void report(String event, int sid) {
        Bundle values = new Bundle();
        values.putInt("sid", sid);
        DuAdNetwork.logEvent(TAG, event, values);
    }

    public static void reportAdmobInterstitialShow(Context context, int sid) {
        report("admob_interstitial_show", sid);
    }

    public static void reportAdmobInterstitialClick(Context context, int sid) {
        report("admob_interstitial_click", sid);
    }

    public static void reportAdmobInterstitialClose(Context context, int sid) {
        report("admob_interstitial_close", sid);
    }

    public static void reportFBInterstitialShow(Context context, int sid) {
        report("fb_interstitial_show", sid);
    }

    public static void reportFBInterstitialClick(Context context, int sid) {
        report("fb_interstitial_click", sid);
    }

    public static void reportFBInterstitialClose(Context context, int sid) {
        report("fb_interstitial_close", sid);
    }

    /** An ad was shown at a position of a list. */
    public static void reportShow(Context context, ToolDataWrapper wrapper, int pos) {
        Bundle values = new Bundle();
        AdData data = wrapper.data;
        values.putLong("id", data.id);
        values.putString("pkg", data.pkgName);
        values.putInt("pos", pos);
        DuAdNetwork.logEvent(TAG, "ad_show", values);
    }

    /** A button of the exit dialog was pressed: the event names it. */
    public static void reportExitAdEvent(Context context, String event, int pid) {
        report(event, pid);
    }
}
