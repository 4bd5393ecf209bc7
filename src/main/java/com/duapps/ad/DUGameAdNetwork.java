/*
 * Starts the game's ad SDKs in one call. It builds a JSON string of per-scene placement IDs for
 * DuAdNetwork and a JSON string with a single video placement for DuVideoAdSDK. It can turn on SDK
 * logging, then starts AppsFlyer tracking with the TokenManager token as the customer user ID.
 * Both JSON builders are private helpers called only from init. Each returns its object's text
 * even if a put fails partway, so a config may be partial but is never null.
 */
package com.duapps.ad;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dianxinos.DXStatService.stat.TokenManager;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.video.DuVideoAdSDK;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏广告SDK
 */
public class DUGameAdNetwork {
    /**
     * 初始化广告SDK
     */
    public static void init(Application application, DUGameAdInfo gameAdInfo, boolean isLogEnable) {
        // The application context is taken once and is used only by the AppsFlyer calls at the
        // end.
        Context context = application.getApplicationContext();
        //初始化游戏场景SDK
        DuAdNetwork.init(application,
                getGameSceneAdJSON(gameAdInfo));
        //初始化视频SDK
        DuVideoAdSDK.init(application,
                getDUVideoAdJSON(gameAdInfo));
        // Logging is only ever switched on here; passing false leaves LogHelper's existing setting
        // unchanged.
        if (isLogEnable) {
            LogHelper.setLogEnabled(true);
        }

        //AppsFlyer相关
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        // Registers the key and listener with the shared AppsFlyer instance before tracking starts
        // on the next line; all four listener callbacks are empty, so conversion and attribution
        // results are received and dropped.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, context);
        AppsFlyerLib.getInstance().startTracking(application);
        // The customer user ID is whatever token TokenManager returns for this context.
        AppsFlyerLib.getInstance().setCustomerUserId(TokenManager.getToken(context));
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * 设置游戏场景广告的参数，即各场景的广告位ID(PID)
     */
    private static String getGameSceneAdJSON(DUGameAdInfo gameAdInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each scene becomes an object holding only a "pid" key; a null PID is replaced by an
            // empty string, so all five scene keys are present whatever the input.
            String pid = gameAdInfo.getmSplashPID();
            JSONObject splashJson = new JSONObject().put("pid", pid == null ? "" : pid);
            jsonObject.put("splash", splashJson);

            pid = gameAdInfo.getmStartGamePID();
            JSONObject startGameJson = new JSONObject().put("pid", pid == null ? "" : pid);
            jsonObject.put("start_game", startGameJson);

            pid = gameAdInfo.getmEndGamePID();
            JSONObject endGameJson = new JSONObject().put("pid", pid == null ? "" : pid);
            jsonObject.put("end_game", endGameJson);

            pid = gameAdInfo.getmExitGamePID();
            JSONObject exitGameJson = new JSONObject().put("pid", pid == null ? "" : pid);
            jsonObject.put("exit_game", exitGameJson);

            pid = gameAdInfo.getmOfferwallPID();
            JSONObject offerwallJson = new JSONObject().put("pid", pid == null ? "" : pid);
            jsonObject.put("enter_offer_wall", offerwallJson);
        } catch (JSONException e) {
            // A JSONException leaves only the scenes put before the failure in the returned
            // string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static String getDUVideoAdJSON(DUGameAdInfo gameAdInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayPlacements = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            // Unlike the scene PIDs, this value is not null-checked, and org.json's put with a
            // null value removes the key, so a null video PID gives an empty object inside the
            // array.
            jsonObject1.put("pid", gameAdInfo.getmVideoPID());
            jsonArrayPlacements.put(jsonObject1);
            // The video config is an array under "video" holding one placement object.
            jsonObject.put("video", jsonArrayPlacements);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
