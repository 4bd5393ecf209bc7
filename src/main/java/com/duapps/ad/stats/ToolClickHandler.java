/*
 * Opens a clicked ad's app through its launch intent, falling back to its market page, and then
 * records the click: with the ad tracker when the offer wall's incentive mode is on, and as an
 * ad_click event carrying the ad's id, package and the wrapper's source.
 */
package com.duapps.ad.stats;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.internal.utils.Utils;

/**
 * Opens a clicked ad: the app when it is installed, else its store page, and reports the click. In
 * the offer wall's incentive mode the click is tracked for the app's reward.
 */
public class ToolClickHandler {

    private static final String TAG = "ToolClickHandler";
    private final Context mContext;

    public ToolClickHandler(Context context) {
        mContext = context;
    }

    public void handleClick(ToolDataWrapper wrapper) {
        String pkg = wrapper.data.pkgName;
        Intent intent = null;
        if (Utils.isAppInstalled(mContext, pkg)) {
            intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        // A null intent covers two cases: the app is not installed, or it is installed but has no
        // launch activity. Both open the store page.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        // mContext need not be an Activity, and starting an activity from a non-Activity context
        // without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with nothing that handles the market URI ends here, and the click is still
            // reported below.
            LogHelper.e(TAG, "no activity for " + intent);
        }
        if (OfferWallIncentiveConfig.isInCentive()) {
            AdTracker.getInstance().onAdClicked(pkg);
        }
        Bundle values = new Bundle();
        values.putLong("id", wrapper.data.id);
        values.putString("pkg", pkg);
        // source is null when the wrapper was built with the one-argument constructor.
        values.putString("source", wrapper.source);
        DuAdNetwork.reportEvent("ad_click", values);
    }
}
