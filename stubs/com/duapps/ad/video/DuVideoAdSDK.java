/*
 * Stand-in for the DU video ad SDK (a video ad service, not part of this app): it keeps the
 * placements it is given.
 */
package com.duapps.ad.video;

import android.content.Context;

public class DuVideoAdSDK {

    private static String sPlacements;

    public static void init(Context context, String placements) {
        sPlacements = placements;
    }
}
