/*
 * Decides whether interstitial, splash and exit ads may be shown by keeping show counters in
 * SharedPrefsUtils and comparing them with configured quotas. Interstitial and exit counters carry
 * a yyyy-MM-dd day key and restart when the stored day differs from today. The splash counter
 * cycles modulo a configured period. One interstitial spacing counter lives only in a static
 * field. isLimit chains three checks whose side effects depend on the order in which they run.
 */
package com.duapps.ad.games;

import android.content.Context;

import com.duapps.ad.InterstitialAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdIntervalManager {

    private static final String TAG = "AdIntervalManager";
    /**
     * Formats the current time as a day key; comparing two keys as strings tells whether a stored
     * count belongs to today.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 插屏广告显示次数索引
    private static int interSpaceCount = 0;

    // =-=-=-=-=-=-=-=-=-=-=-=-=插屏广告=-=-=-=-=-=-=-=-=-=-=-=-=//

    // 记录插屏广告展示
    public static void recordIntersAdImpCount(Context context) {
        String curDate = sDateFormat.format(new Date());
        // The count is read before the date check but used only when the stored day is today; a
        // new day starts again at 1.
        int showCount = SharedPrefsUtils.getInterstitialAdShowCount(context);
        if (curDate.equals(SharedPrefsUtils.getInterstitialAdShowDate(context))) {
            SharedPrefsUtils.setInterstitalAdShowCount(context, showCount + 1);
        } else {
            SharedPrefsUtils.setInterstitalAdShowDate(context, curDate);
            SharedPrefsUtils.setInterstitalAdShowCount(context, 1);
        }
    }

    // 重置插屏广告展示次数
    public static void resetIntersAdImpCount(Context context) {
        SharedPrefsUtils.setInterstitalAdShowDate(context, sDateFormat.format(new Date()));
        SharedPrefsUtils.setInterstitalAdShowCount(context, 0);
    }

    // 当日插屏展示次数是否达到间隔限制
    public static boolean isIntersAdIntervalLimit(Context context) {
        boolean ret = false;
        // A count from an earlier day never limits; the day rolls over only when a show is
        // recorded or reset.
        if (sDateFormat.format(new Date()).equals(SharedPrefsUtils.getInterstitialAdShowDate(context))) {
            int[] interOfferInter = SharedPrefsUtils.getInterstitialAdWithOffer(context);
            if (interOfferInter != null && interOfferInter.length > 1) {
                int showCount = SharedPrefsUtils.getInterstitialAdShowCount(context);
                int interNum = interOfferInter[0];
                int offerNUm = interOfferInter[1];
                // An offer count of zero or below, or a config array shorter than two, disables
                // this limit.
                if (offerNUm > 0) {
                    // Cycle of interNum allowed shows, then offerNUm limited slots. With [3,1],
                    // counts 0, 1 and 2 give false; count 3 gives true (3 % 4 = 3 > 2); count 4 is
                    // free again.
                    if (showCount % (interNum + offerNUm) > (interNum - 1)) {
                        ret = true;
                        LogHelper.d("isIntersAdIntervalLimit", "true");
                    } else {
                        LogHelper.d("isIntersAdIntervalLimit", "false");
                    }
                }
            }

        }
        return ret;
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=开屏广告=-=-=-=-=-=-=-=-=-=-=-=-=//
    public static void recordSplashAdImpCount(Context context, int showInterval) {
        int showCount = SharedPrefsUtils.getSplashAdShowCount(context);
        // Stores the incremented count wrapped to the period, so with period 3 the stored values
        // cycle 1, 2, 0; a period of 0 or less leaves the count unchanged.
        if (showInterval > 0) {
            showCount++;
            SharedPrefsUtils.setSplashAdShowCount(context, showCount % showInterval);
        }
    }

    /**
     * Unlike the interstitial check, this one also advances the splash counter, so each call uses
     * one slot. With config [2,1], successive calls see counts 0, 1 and 2 and return false, false,
     * true; the stored count is then back at 0.
     */
    public static boolean isSplashAdIntervalLimit(Context context) {
        boolean ret = false;
        // 间隔的插屏广告数量
        int[] interOfferInter = SharedPrefsUtils.getInterstitialAdWithOffer(context);
        if (interOfferInter != null && interOfferInter.length > 1) { // 【插屏广告数量，offer广告数量】
            int showCount = SharedPrefsUtils.getSplashAdShowCount(context);
            int interNum = interOfferInter[0];
            int offerNUm = interOfferInter[1];

            // Returns before recording, so the counter stays unchanged while spacing is
            // unconfigured.
            if (offerNUm <= 0) { // 未配置间隔
                LogHelper.d("no config interval, isSplashAdIntervalLimit", "false");
                return false;
            }
            LogHelper.i("isSplashAdIntervalLimit", "showCount:" + showCount + ",interNum:" + interNum + ",offerNUm:" + offerNUm);
            if (showCount % (interNum + offerNUm) > (interNum - 1)) { // now is offer
                // time,recount
                ret = true;
                LogHelper.d("isSplashAdIntervalLimit", "true");
                recordSplashAdImpCount(context, interNum + offerNUm);
                return ret;
            }
            recordSplashAdImpCount(context, interNum + offerNUm);

        }
        LogHelper.d("isSplashAdIntervalLimit", "false");
        return ret;
    }


    // =-=-=-=-=-=-=-=-=-=-=-=-=退出广告=-=-=-=-=-=-=-=-=-=-=-=-=//
    // 记录退出广告广告展示
    public static void recordExitAdImpCount(Context context) {
        String curDate = sDateFormat.format(new Date());
        // As with interstitials, a day change restarts the count at 1 rather than adding to the
        // earlier day's total.
        if (curDate.equals(SharedPrefsUtils.getExitAdShowDate(context))) {
            int showCount = SharedPrefsUtils.getExitAdShowCount(context);
            SharedPrefsUtils.setExitAdShowCount(context, showCount + 1);
        } else {
            SharedPrefsUtils.setExitAdShowDate(context, curDate);
            SharedPrefsUtils.setExitAdShowCount(context, 1);
        }
    }

    // 重置退出广告展示次数
    public static void resetExitAdImpCount(Context context) {
        SharedPrefsUtils.setExitAdShowDate(context, sDateFormat.format(new Date()));
        SharedPrefsUtils.setExitAdShowCount(context, 0);
    }

    // 是否超过日展示上限
    public static boolean isExitAdIntervalLimit(Context context) {
        boolean ret = false;
        if (sDateFormat.format(new Date()).equals(SharedPrefsUtils.getExitAdShowDate(context))) {
            // The configured value is a daily cap: with 3, once three shows are recorded today
            // every further check returns true. A cap of 0 or less, or a stored day other than
            // today, never limits.
            int showInterval = SharedPrefsUtils.getExitAdShowInterval(context);
            if (showInterval > 0) {
                int showLimit = showInterval;
                int showCount = SharedPrefsUtils.getExitAdShowCount(context);
                LogHelper.i("ExitSceneAd", "show count" + showCount + "showInterval:" + showInterval);
                if (showCount >= showLimit) {
                    ret = true;
                }
            }

        }
        return ret;
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=插屏间隔逻辑=-=-=-=-=-=-=-=-=-=-=-=-=//
    // 是否达到新用户限制
    public static boolean isNewUserLimit(Context context) {
        // Returns true for the first N calls, where N is the configured new-user count, and stores
        // the incremented use counter on each of those calls. After that the counter stays at N
        // and the check returns false: with N = 2 the calls give true, true, false, false.
        boolean ret = false;
        int newUsUseInter = SharedPrefsUtils.getInterAdNewUserCount(context);
        int newUsInterval = SharedPrefsUtils.getInterAdNewUserInterval(context);
        if (newUsUseInter < newUsInterval) {
            SharedPrefsUtils.setInterAdNewUserCount(context, ++newUsUseInter);
            ret = true;
            LogHelper.d("AdIntervalManager" + "isNewUserLimit", ret + "");
        } else {
            LogHelper.d("AdIntervalManager" + "isNewUserLimit", ret + "");
        }
        return ret;
    }

    // 两次插屏间隔是否达到限制
    public static boolean isSecondBetweenInterAdLimit(Context context) {
        boolean ret = false;
        long lastTime = InterstitialAd.getLashInterAdShowTime();
        long nowTime = System.currentTimeMillis();
        // Whole seconds since the last interstitial, truncated by integer division. With a 30 s
        // limit, 30.9 s becomes 30, which is not greater than 30, so it still limits.
        long intervalTime = (nowTime - lastTime) / 1000;
        int secondLimit = SharedPrefsUtils.getInterAdSecondInterval(context);
        if (intervalTime > secondLimit) {
            ret = false;
            LogHelper.d("AdIntervalManager" + "isSecondBetweenInterAdLimit", ret + "");
        } else {
            ret = true;
            LogHelper.d("AdIntervalManager" + "isSecondBetweenInterAdLimit", ret + "");
        }
        return ret;

    }

    // 插屏广告展示间隔是否达到限制
    public static boolean isInterAdSpaceLimit(Context context) {
        boolean ret = false;
        int interNum = 0, chartboostNum = 0;
        // Entry 0 is the number of allowed shows per cycle and entry 1 the number of limited
        // slots; a null array leaves both at 0.
        int[] arrayInter = SharedPrefsUtils.getInterstitialAdSpace(context);
        if (arrayInter != null) {
            interNum = arrayInter[0];
            chartboostNum = arrayInter[1];
        }

        // Returns without advancing interSpaceCount, so the cycle position is frozen while spacing
        // is off.
        if (chartboostNum == 0) { // 未配置间隔，不限制
            return false;
        } else if (interSpaceCount % (interNum + chartboostNum) > (interNum - 1)) {
            ret = true;

            LogHelper.d(TAG + "isInterAdSpaceLimit", ret + " -- " + interSpaceCount + " -- " + interNum + " -- " + chartboostNum);

            interSpaceCount++;

        } else {
            interSpaceCount++;

            ret = false;
            LogHelper.d(TAG + "isInterAdSpaceLimit", ret + "");
        }

        return ret;
    }

    // 总体逻辑，依据结果说明是否限制插屏广告
    public static boolean isLimit(Context context) {
        boolean isLimit = false;
        // Order matters because of side effects. isNewUserLimit uses a new-user slot on each call
        // while under quota, and later checks run only when the earlier ones return false, so
        // interSpaceCount advances only when neither the new-user check nor the time check
        // limited.
        isLimit = isNewUserLimit(context) // 是否在新用户设定次数内
                || isSecondBetweenInterAdLimit(context) // 两次插屏是否有时间间隔
                || isInterAdSpaceLimit(context); // 是否达到插屏展示间隔
        return isLimit;
    }
}
