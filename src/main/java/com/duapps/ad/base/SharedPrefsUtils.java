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
    /** Interstitials, then game offers, in turn: "ads,offers", e.g. "2,1"; unset is ads only. */
    public static final String KEY_INTERSTITIAL_AD_WITH_OFFER = "interstitial_ad_with_offer";
    /** Interstitials, then skipped ones, in turn: "ads,skips"; unset is no limit. */
    public static final String KEY_INTERSTITIAL_AD_SPACE = "interstitial_ad_space";
    /** How many interstitials a new user is not shown; 0 is none. */
    public static final String KEY_INTER_AD_NEW_USER_INTERVAL = "inter_ad_new_user_interval";
    /**
     * Seconds between two interstitials: the next one waits until more whole seconds than this have
     * passed, so 0 still holds back a second one within the same second.
     */
    public static final String KEY_INTER_AD_SECOND_INTERVAL = "inter_ad_second_interval";
    /** How many exit ads a day show before game offers take their place; 0 is no limit. */
    public static final String KEY_EXIT_AD_SHOW_INTERVAL = "exit_ad_show_interval";
    /** What the splash shows: 1 a game offer, 2 a native ad, 3 the two in turn (default 1). */
    public static final String KEY_SPLASH_AD_TYPE = "splash_ad_type";
    /** Seconds a shown splash ad stays before the game starts (default 5). */
    public static final String KEY_SPLASH_AD_SKIP_TIME_SECOND = "splash_ad_skip_time_second";
    /** Seconds the splash waits for an ad before the game starts (default 3). */
    public static final String KEY_SPLASH_AD_LOAD_WAIT_TIME_SECOND = "splash_ad_load_wait_time_second";
    private static final String KEY_PLAY_FOR_NO_ADS = "play_for_no_ads";
    private static final String KEY_SPLASH_LAST_SHOW_OFFER_TITLE = "splash_last_show_offer_title";
    private static final String KEY_INTERSTITIAL_AD_SHOW_COUNT = "interstitial_ad_show_count";
    private static final String KEY_INTERSTITIAL_AD_SHOW_DATE = "interstitial_ad_show_date";
    private static final String KEY_INTER_AD_NEW_USER_COUNT = "inter_ad_new_user_count";
    private static final String KEY_SPLASH_AD_SHOW_COUNT = "splash_ad_show_count";
    private static final String KEY_EXIT_AD_SHOW_COUNT = "exit_ad_show_count";
    private static final String KEY_EXIT_AD_SHOW_DATE = "exit_ad_show_date";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getMainInterstitialSid(Context context) {
        return getInt(context, KEY_MAIN_INTERSTITIAL_SID);
    }

    public static String getSplashLastShowOfferTitle(Context context) {
        return getString(context, KEY_SPLASH_LAST_SHOW_OFFER_TITLE);
    }

    public static void setSplashLastShowOfferTitle(Context context, String title) {
        putString(context, KEY_SPLASH_LAST_SHOW_OFFER_TITLE, title);
    }

    private static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** A pair "a,b" of numbers, or null when unset or not a pair. */
    private static int[] getPair(Context context, String key) {
        String value = getString(context, key);
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int[] getInterstitialAdWithOffer(Context context) {
        return getPair(context, KEY_INTERSTITIAL_AD_WITH_OFFER);
    }

    public static int[] getInterstitialAdSpace(Context context) {
        return getPair(context, KEY_INTERSTITIAL_AD_SPACE);
    }

    public static int getInterAdNewUserInterval(Context context) {
        return getInt(context, KEY_INTER_AD_NEW_USER_INTERVAL);
    }

    public static int getInterAdSecondInterval(Context context) {
        return getInt(context, KEY_INTER_AD_SECOND_INTERVAL);
    }

    public static int getExitAdShowInterval(Context context) {
        return getInt(context, KEY_EXIT_AD_SHOW_INTERVAL);
    }

    public static int getInterstitialAdShowCount(Context context) {
        return getInt(context, KEY_INTERSTITIAL_AD_SHOW_COUNT);
    }

    public static void setInterstitalAdShowCount(Context context, int count) {
        putInt(context, KEY_INTERSTITIAL_AD_SHOW_COUNT, count);
    }

    public static String getInterstitialAdShowDate(Context context) {
        return getString(context, KEY_INTERSTITIAL_AD_SHOW_DATE);
    }

    public static void setInterstitalAdShowDate(Context context, String date) {
        putString(context, KEY_INTERSTITIAL_AD_SHOW_DATE, date);
    }

    public static int getInterAdNewUserCount(Context context) {
        return getInt(context, KEY_INTER_AD_NEW_USER_COUNT);
    }

    public static void setInterAdNewUserCount(Context context, int count) {
        putInt(context, KEY_INTER_AD_NEW_USER_COUNT, count);
    }

    public static int getSplashAdShowCount(Context context) {
        return getInt(context, KEY_SPLASH_AD_SHOW_COUNT);
    }

    public static void setSplashAdShowCount(Context context, int count) {
        putInt(context, KEY_SPLASH_AD_SHOW_COUNT, count);
    }

    public static int getExitAdShowCount(Context context) {
        return getInt(context, KEY_EXIT_AD_SHOW_COUNT);
    }

    public static void setExitAdShowCount(Context context, int count) {
        putInt(context, KEY_EXIT_AD_SHOW_COUNT, count);
    }

    public static String getExitAdShowDate(Context context) {
        return getString(context, KEY_EXIT_AD_SHOW_DATE);
    }

    public static void setExitAdShowDate(Context context, String date) {
        putString(context, KEY_EXIT_AD_SHOW_DATE, date);
    }

    /** Whether the player has paid for no ads. */
    public static boolean isPLayForNoAds(Context context) {
        return prefs(context).getBoolean(KEY_PLAY_FOR_NO_ADS, false);
    }

    public static void setPlayForNoAds(Context context, boolean hasPay) {
        prefs(context).edit().putBoolean(KEY_PLAY_FOR_NO_ADS, hasPay).apply();
    }

    public static int getSplashAdType(Context context) {
        return prefs(context).getInt(KEY_SPLASH_AD_TYPE, 1);
    }

    public static int getSplashAdSkipTimeSecond(Context context) {
        return prefs(context).getInt(KEY_SPLASH_AD_SKIP_TIME_SECOND, 5);
    }

    public static int getSplashAdLoadWaitTimeSecond(Context context) {
        return prefs(context).getInt(KEY_SPLASH_AD_LOAD_WAIT_TIME_SECOND, 3);
    }
}
