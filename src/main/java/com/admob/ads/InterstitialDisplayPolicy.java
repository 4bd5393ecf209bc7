/*
 * Decides whether the next interstitial slot shows an ad or a game offer, alternating by a ratio
 * of ads to offers read from shared preferences.
 */
package com.admob.ads;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;

/**
 * 插屏广告显示的策略是插屏、游戏Offer交替显示
 * 
 * 
 */
public class InterstitialDisplayPolicy {

    public enum DisplayDecision {
        NO_SHOW, // 不展示
        SHOW_AD, // 插屏
        SHOW_GAME_OFFER// 游戏Offer
    }

    /**
     * Process-wide count of decisions made while a ratio is configured; it is only reset when the
     * process restarts.
     */
    private static int showCount = 0;
    /**
     * 根据配置的插屏数与游戏Offer数获取展示策略
     * 
     * @param context context
     */
    public static DisplayDecision getDisplayDecision(Context context){
        int[] interstitialAdWithOffer = SharedPrefsUtils.getInterstitialAdWithOffer(context);
        if (interstitialAdWithOffer != null && interstitialAdWithOffer.length > 1) {
            int interNum = interstitialAdWithOffer[0];
            int offerNUm = interstitialAdWithOffer[1];
            if (offerNUm <= 0) {
                // 不配置间隔默认插屏广告
                LogHelper.d("no config interval, isSplashAdIntervalLimit", "false");
                return DisplayDecision.SHOW_AD;
            }
            LogHelper.i("isSplashAdIntervalLimit", "showCount:" + showCount +
                        ",interNum:" + interNum + ",offerNUm:" + offerNUm);
            // Within each cycle of interNum + offerNUm, the first interNum positions give SHOW_AD
            // and the rest give SHOW_GAME_OFFER; with interNum 2 and offerNUm 1, counts 0 and 1
            // show ads, count 2 shows an offer, and count 3 starts a new cycle.
            if (showCount % (interNum + offerNUm) > interNum - 1) {
                LogHelper.d("isSplashAdIntervalLimit", "true");
                showCount++;
                return DisplayDecision.SHOW_GAME_OFFER;
            } else {
                showCount++;
            }
        }
        // 没有配置展示插屏广告
        LogHelper.d("isSplashAdIntervalLimit", "false");
        return DisplayDecision.SHOW_AD;
    }
}
