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
}
