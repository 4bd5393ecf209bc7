/*
 * Static hooks that a game calls at scene changes. Each one logs, then reports a named event
 * through DuAdNetwork.reportEvent, asks the GameAdManager singleton to show an ad, or starts an
 * activity, depending on the event. Start-game and end-game ads are skipped once SharedPrefsUtils
 * records a paid no-ads flag, which is set by onPayForNoAds, but their events are still reported.
 * The exit and offer-wall hooks do not check that flag.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.games.MoreGamesActivity;

public class GameEvent {
    private static final String TAG = "GameEvent";

    public static void onEnterGame(Activity activity) {
        LogHelper.i(TAG, "onEnterGame");
        DuAdNetwork.reportEvent("enter_game", null);
    }

    /**
     * Reports game_start without touching ads. onStartGameShowAd reports the same event and may
     * also show the start ad.
     */
    public static void onStartGame(Activity activity) {
        LogHelper.i(TAG, "onStartGame");
        DuAdNetwork.reportEvent("game_start",null);
    }

    public static void onStartGameShowAd(Activity activity) {
        LogHelper.i(TAG, "onStartGame");
        // The paid flag is read through the application context, not the activity itself.
        if (!SharedPrefsUtils.isPLayForNoAds(activity.getApplicationContext())) {
            LogHelper.i(TAG, "no pay for ad, try to show ad");
            // 展示开始游戏广告
            GameAdManager.getInstance().showStartGameAd(activity);
        }
        DuAdNetwork.reportEvent("game_start",null);
    }

    /**
     * The result is sent as the string "1" or "0" under the key success, so onGameEnd(activity,
     * true) reports success="1". The event is sent whether or not an ad was attempted.
     */
    public static void onGameEnd(Activity activity, boolean success) {
        LogHelper.i(TAG, "onGameEnd");
        if (!SharedPrefsUtils.isPLayForNoAds(activity.getApplicationContext())) {
            LogHelper.i(TAG, "no pay for ad, try to show ad");
            //展示结束游戏广告
            GameAdManager.getInstance().showEndGameAd(activity);
        }
        Bundle bundle = new Bundle();
        bundle.putString("success", success ? "1" : "0");
        DuAdNetwork.reportEvent("game_end", bundle);
    }

    /**
     * Passes no listener, so only the exit handling inside GameAdManager.showExitAd applies.
     */
    public static void onExitGame(Activity activity) {
        LogHelper.i(TAG, "onExitGame");
        GameAdManager.getInstance().showExitAd(activity, null);
    }

    public static void onExitGame(Activity activity, ExitSceneAd.ExitSceneAdListener listener) {
        LogHelper.i(TAG, "onExitGame");
        GameAdManager.getInstance().showExitAd(activity, listener);
    }

    /**
     * The offer wall activity is started before offer_wall_click is reported.
     */
    public static void onEnterOfferWall(Activity activity, int appExchangePointRate) {
        LogHelper.i(TAG, "onEnterOfferWall");
        GameAdManager.getInstance().showOfferWall(activity, appExchangePointRate);
        DuAdNetwork.reportEvent("offer_wall_click", null);
    }

    public static void onEnterSimpleOfferWall(Activity activity, int pointBase){
        LogHelper.i(TAG, "onEnterSimpleOfferWall");
        GameAdManager.getInstance().showSimpleOfferWall(activity, pointBase);
    }

    public static void onEnterMoreGames(Activity activity) {
        LogHelper.i(TAG, "onEnterMoreGames");
        Intent intent = new Intent(activity, MoreGamesActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The three values are reported unchanged as strings in the google_iap event.
     */
    public static void onIAPSuccess(String price, String amountMicros, String currencyCode) {
        LogHelper.i(TAG, "onIAPSuccess");
        Bundle bundle = new Bundle();
        bundle.putString("price", price);
        bundle.putString("amount_micros", amountMicros);
        bundle.putString("currency_code", currencyCode);
        DuAdNetwork.reportEvent("google_iap", bundle);
    }

    public static void onEnterSetting(Activity activity) {
        LogHelper.i(TAG, "onEnterSetting");
        DuAdNetwork.reportEvent("enter_setting", null);
    }

    public static void onShowVideoAdCard() {
        LogHelper.i(TAG, "onShowVideoAdCard");
        DuAdNetwork.reportEvent("show_video_card", null);
    }

    /**
     * Sends the same show_video_card event as onShowVideoAdCard.
     */
    public static void onShowLucklyVideoAdCard() {
        LogHelper.i(TAG, "onShowVideoAdCard");
        DuAdNetwork.reportEvent("show_video_card", null);
    }

    /**
     * Stores the flag that onStartGameShowAd and onGameEnd check before showing ads.
     */
    public static void onPayForNoAds(Activity activity, boolean hasPay) {
        LogHelper.i(TAG, "onPayForNoAds is pay:" + hasPay);
        SharedPrefsUtils.setPlayForNoAds(activity, hasPay);
    }

}
