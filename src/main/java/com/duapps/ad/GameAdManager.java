/*
 * Keeps one process-wide set of game-scene ads: a start and an end interstitial, an exit-scene ad
 * and a simple offer wall. initGameSceneAd builds each one only when its placement id in
 * GameEventJSONParser is positive, so GameEventJSONParser.parser must run before it. The show
 * methods rebind an existing ad to the calling activity before loading or showing it. The start,
 * end and simple offer wall ads appear only from their load callbacks, not from the show call
 * itself. showOfferWall instead starts OfferWallAct directly, and destroy releases every ad so
 * that the next initGameSceneAd creates fresh ones.
 */
package com.duapps.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.games.MoreGamesActivity;
import com.duapps.ad.listad.SimpleOfferWall;
import com.duapps.ad.offerwall.ui.OfferWallAct;

import java.util.List;

/**
 * Holds at most one of each game-scene ad. Each ad is created by initGameSceneAd, once until
 * destroy, and is then pointed at whichever activity shows it.
 */
public class GameAdManager {
    private static final String TAG = "GameAdManager";
    /**
     * Created lazily by getInstance and never replaced after that.
     */
    private static GameAdManager sGameAdManager = null;
    private InterstitialAd mStartGameAd, mEndGameAd;
    private SimpleOfferWall mSimpleOfferWall;
    private ExitSceneAd mExitSceneAd;

    private GameAdManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static GameAdManager getInstance() {
        if (sGameAdManager == null) {
            synchronized (GameAdManager.class) {
                if (sGameAdManager == null) {
                    sGameAdManager = new GameAdManager();
                }
            }
        }
        return sGameAdManager;
    }

    /**
     * Hands all setup to DUGameAdNetwork.init with the same arguments and keeps no state of its
     * own.
     */
    public void init(Application app, DUGameAdInfo config, boolean isRelease) {
        DUGameAdNetwork.init(app, config, isRelease);
    }

    public void initGameSceneAd(Activity activity) {
        LogHelper.i(TAG, "init start game Ad");
        // A placement id of 0 means the parser found no entry for that scene, so the ad is
        // skipped. The null check makes repeat calls do nothing until destroy clears the field.
        if (mStartGameAd == null && GameEventJSONParser.sStartGameId > 0) {
            mStartGameAd = new InterstitialAd(activity, GameEventJSONParser.sStartGameId);
            mStartGameAd.fill();
        }

        LogHelper.i(TAG, "init end game Ad");
        if (mEndGameAd == null && GameEventJSONParser.sEndGameId > 0) {
            mEndGameAd = new InterstitialAd(activity, GameEventJSONParser.sEndGameId);
            mEndGameAd.fill();
        }

        LogHelper.i(TAG, "init exit game Ad");
        if (mExitSceneAd == null && GameEventJSONParser.sExitGameId > 0) {
            mExitSceneAd = new ExitSceneAd(activity, GameEventJSONParser.sExitGameId);
            mExitSceneAd.load();
        }

        LogHelper.i(TAG, "init simple offerwall game Ad");
        if (mSimpleOfferWall == null && GameEventJSONParser.sSimpleOfferWallId > 0) {
            mSimpleOfferWall = new SimpleOfferWall(activity, GameEventJSONParser.sSimpleOfferWallId, 5, new
                    MySimpleOfferWallListener());
            mSimpleOfferWall.fill();
        }
    }

    /**
     * As an inner class it reads the manager's current mSimpleOfferWall, so loaded ads are shown
     * on that wall. If destroy has cleared the field in the meantime, they are dropped. The other
     * callbacks do nothing.
     */
    private class MySimpleOfferWallListener implements SimpleOfferWall.Listener{

        @Override
        public void onAdLoaded(List<NativeAd> nativeAds) {
            if (mSimpleOfferWall != null){
                mSimpleOfferWall.show(nativeAds);
            }
        }

        @Override
        public void onAdLoad() {

        }

        @Override
        public void onAdError(AdError adError) {

        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdDismissed() {

        }
    }

    /**
     * Each call replaces the previous listener and starts a new load. The ad is shown only from
     * onAdReceive, so a failed load just logs the error code. updateContext runs first so that the
     * show uses the caller's activity.
     */
    public void showStartGameAd(Activity activity) {
        if (mStartGameAd != null) {
            mStartGameAd.updateContext(activity);
            mStartGameAd.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFail(int errorCode) {
                    LogHelper.i(TAG, "load enter game fail, error code :" + errorCode);
                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdReceive() {
                    LogHelper.i(TAG, "load start game success");
                    mStartGameAd.show();
                }
            });
            mStartGameAd.load();
        }
    }

    /**
     * Works the same way as showStartGameAd, but on the end-game ad.
     */
    public void showEndGameAd(Activity activity) {
        if (mEndGameAd != null) {
            mEndGameAd.updateContext(activity);
            mEndGameAd.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFail(int errorCode) {
                    LogHelper.i(TAG, "load end game fail, error code :" + errorCode);
                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdReceive() {
                    LogHelper.i(TAG, "load end game success");
                    mEndGameAd.show();
                }
            });
            mEndGameAd.load();
        }
    }

    /**
     * The caller's listener, which GameEvent.onExitGame may pass as null, goes to
     * ExitSceneAdListenerWrapper. Exit finishes the captured activity, and entering more games
     * opens MoreGamesActivity. Nothing happens when no exit ad was created.
     */
    public void showExitAd(final Activity activity, ExitSceneAd.ExitSceneAdListener listener) {
        if (mExitSceneAd != null) {
            mExitSceneAd.updateContext(activity);
            mExitSceneAd.setAdListener(new ExitSceneAdListenerWrapper(listener){
                @Override
                public void handleExit() {
                    if (activity != null){
                        activity.finish();
                    }
                }

                @Override
                public void handleEnterMoreGames() {
                    Intent intent = new Intent(activity, MoreGamesActivity.class);
                    activity.startActivity(intent);
                }
            });
            mExitSceneAd.show();
        }
    }

    /**
     * The point base and activity must be set before load. The ads are shown later by
     * MySimpleOfferWallListener.onAdLoaded, not here.
     */
    public void showSimpleOfferWall(Activity activity, int pointBase){
        if (mSimpleOfferWall != null){
            mSimpleOfferWall.setPointBase(pointBase);
            mSimpleOfferWall.updateContext(activity);
            mSimpleOfferWall.load();
        }
    }

    /**
     * Needs no ad field, so it works even before initGameSceneAd. The incentive extras are added
     * only for a positive rate. For example, a rate of 0 sends just pid and select_tab_id 1, while
     * a rate of 10 also adds is_incentive true, point_rate 10 and is_show_action true.
     */
    public void showOfferWall(Activity activity, int appExchangePointRate) {
        Intent  intent = new Intent(activity, OfferWallAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pid", GameEventJSONParser.sOfferWallId);
        bundle.putInt("select_tab_id", 1);
        if (appExchangePointRate > 0) {
            bundle.putBoolean("is_incentive", true);
            bundle.putInt("point_rate", appExchangePointRate);
            bundle.putBoolean("is_show_action",true);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Releases every ad and drops it, so a later initGameSceneAd builds new ones.
     */
    public void destroy() {
        // Every ad is released and then nulled. The null checks let destroy be called repeatedly
        // without error.
        if (mStartGameAd != null) {
            mStartGameAd.destory();
            mStartGameAd = null;
        }
        if (mEndGameAd != null) {
            mEndGameAd.destory();
            mEndGameAd = null;
        }
        if (mSimpleOfferWall != null) {
            mSimpleOfferWall.destroy();
            mSimpleOfferWall = null;
        }
        if (mExitSceneAd != null){
            mExitSceneAd.destory();
            mExitSceneAd = null;
        }
    }
}
