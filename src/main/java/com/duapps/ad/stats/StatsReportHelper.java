package com.duapps.ad.stats;

import android.content.Context;
import android.os.Bundle;

import com.duapps.ad.base.DuAdNetwork;

/**
 * Reports of ad requests and their results to the DU stats service.
 */
public class StatsReportHelper {

    /** A page of the offer list came back empty: no fill. */
    public static void reportNoDLAd(Context context, int sid) {
        Bundle values = new Bundle();
        values.putInt("sid", sid);
        DuAdNetwork.reportEvent("no_dl_ad", values);
    }

    /** The end of an AdMob interstitial load: its code (200 is success) and how long it took. */
    public static void reportAdmobInterstitialEnd(Context context, int sid, int code, long time) {
        reportEnd("admob_interstitial_end", sid, code, time);
    }

    /** The end of a Facebook interstitial load: its code (200 is success) and how long it took. */
    public static void reportFBInterstitialEnd(Context context, int sid, int code, long time) {
        reportEnd("fb_interstitial_end", sid, code, time);
    }

    /** Whether a poll of the AdMob interstitial cache found an ad: "OK" or "FAIL". */
    public static void reportGetAdmobInterstitialResult(Context context, String result, int sid) {
        reportResult("admob_interstitial_get", result, sid);
    }

    /** Whether a poll of the Facebook interstitial cache found an ad: "OK" or "FAIL". */
    public static void reportGetFBInterstitialResult(Context context, String result, int sid) {
        reportResult("fb_interstitial_get", result, sid);
    }

    private static void reportEnd(String event, int sid, int code, long time) {
        Bundle values = new Bundle();
        values.putInt("sid", sid);
        values.putInt("code", code);
        values.putLong("time", time);
        DuAdNetwork.reportEvent(event, values);
    }

    private static void reportResult(String event, String result, int sid) {
        Bundle values = new Bundle();
        values.putInt("sid", sid);
        values.putString("result", result);
        DuAdNetwork.reportEvent(event, values);
    }

    /** The offer wall's Recommend tab got its first page, after time ms. */
    public static void reportStartOfferWallHasDataR(Context context, int sid, long time) {
        reportStartOfferWall("offer_wall_data_r", sid, time, 0);
    }

    public static void reportStartOfferWallHasDataG(Context context, int sid, long time) {
        reportStartOfferWall("offer_wall_data_g", sid, time, 0);
    }

    public static void reportStartOfferWallHasDataA(Context context, int sid, long time) {
        reportStartOfferWall("offer_wall_data_a", sid, time, 0);
    }

    /** The offer wall's Recommend tab got no first page: the error code, after time ms. */
    public static void reportStartOfferWallNoDataR(Context context, int sid, long time, int code) {
        reportStartOfferWall("offer_wall_no_data_r", sid, time, code);
    }

    public static void reportStartOfferWallNoDataG(Context context, int sid, long time, int code) {
        reportStartOfferWall("offer_wall_no_data_g", sid, time, code);
    }

    public static void reportStartOfferWallNoDataA(Context context, int sid, long time, int code) {
        reportStartOfferWall("offer_wall_no_data_a", sid, time, code);
    }

    private static void reportStartOfferWall(String event, int sid, long time, int code) {
        Bundle values = new Bundle();
        values.putInt("sid", sid);
        values.putLong("time", time);
        if (code != 0) {
            values.putInt("code", code);
        }
        DuAdNetwork.reportEvent(event, values);
    }
}
