package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's configuration and counters, kept in one preferences file. The configuration is set
 * under the KEY_ names.
 */
public class SharedPrefsUtils {

    public static final String PREFS_NAME = "_toolbox_prefs";

    /** The sid of the game offers (main-scene interstitial); 0 is none. */
    public static final String KEY_MAIN_INTERSTITIAL_SID = "main_interstitial_sid";
    private static final String KEY_SPLASH_LAST_SHOW_OFFER_TITLE = "splash_last_show_offer_title";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getMainInterstitialSid(Context context) {
        return prefs(context).getInt(KEY_MAIN_INTERSTITIAL_SID, 0);
    }

    public static String getSplashLastShowOfferTitle(Context context) {
        return prefs(context).getString(KEY_SPLASH_LAST_SHOW_OFFER_TITLE, null);
    }

    public static void setSplashLastShowOfferTitle(Context context, String title) {
        prefs(context).edit().putString(KEY_SPLASH_LAST_SHOW_OFFER_TITLE, title).apply();
    }
}
