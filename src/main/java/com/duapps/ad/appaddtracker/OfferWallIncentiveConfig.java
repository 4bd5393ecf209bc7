package com.duapps.ad.appaddtracker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * The offer wall's incentive mode, as OfferWallAct's extras set it: each app installed from the
 * wall earns the point rate.
 */
public class OfferWallIncentiveConfig {

    private static boolean sIncentive;
    private static int sPointRate;
    private static boolean sShowAction = true;

    /** Sets the mode for the offer wall being opened. */
    public static void init(boolean incentive, int pointRate, boolean showAction) {
        sIncentive = incentive && pointRate > 0;
        sPointRate = pointRate;
        sShowAction = !sIncentive || showAction;
    }

    public static boolean isInCentive() {
        return sIncentive;
    }

    /** Sets the ad's call to action on the button; in incentive mode only when it is to show. */
    public static void setAdCallToAction(TextView button, String callToAction) {
        button.setText(callToAction);
        button.setVisibility(sShowAction ? View.VISIBLE : View.GONE);
    }

    /** Shows the points the ad earns, with their unit, in incentive mode; hides both otherwise. */
    public static void showPointIfIncentive(TextView point, ImageView unit, NativeAd ad) {
        int visibility = sIncentive ? View.VISIBLE : View.GONE;
        point.setText("+" + sPointRate);
        point.setVisibility(visibility);
        unit.setVisibility(visibility);
    }
}
