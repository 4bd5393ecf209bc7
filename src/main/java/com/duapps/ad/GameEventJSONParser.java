/*
 * Reads a placement id for each game scene from one JSON config into public static fields, which
 * GameAdManager reads when creating ads. parser fills all six fields in a fixed order. Each helper
 * returns the pid of its key's object and stores related ids with ToolboxLicenseManager under that
 * pid. A missing key, or a key that is not an object, yields 0.
 */
package com.duapps.ad;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.ToolboxLicenseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEventJSONParser {

    private static final String EVENT_SPLASH = "splash";
    private static final String EVENT_START_GAME = "start_game";
    private static final String EVENT_EXIT_GAME = "exit_game";
    private static final String EVENT_END_GAME = "end_game";
    private static final String ENTER_OFFER_WALL = "enter_offer_wall";
    private static final String ENTER_SIMPLE_OFFER_WALL = "enter_simple_offer_wall";
    /**
     * Each id stays 0 until parser runs, and also when the config lacks that key. GameAdManager
     * builds an ad only for positive values.
     */
    public static int sSplashId;
    public static int sStartGameId;
    public static int sExitGameId;
    public static int sEndGameId;
    public static int sOfferWallId;
    public static int sSimpleOfferWallId;

    /**
     * Every call overwrites all six ids, so a later config missing a key resets that id to 0.
     * event must not be null, because the NullPointerException from getJSONObject is not caught.
     */
    public static void parser(Context context,JSONObject event) {
        sSplashId = parserNativeId(context, EVENT_SPLASH, event);
        sStartGameId = parserNativeId(context, EVENT_START_GAME, event);
        sEndGameId = parserNativeId(context, EVENT_END_GAME, event);
        sExitGameId = parserNativeId(context, EVENT_EXIT_GAME, event);
        sOfferWallId = parserOfferWallId(context, ENTER_OFFER_WALL, event);
        sSimpleOfferWallId = parserListId(context,ENTER_SIMPLE_OFFER_WALL,event);
    }

    /**
     * getJSONObject throws JSONException when the key is absent, which yields pid 0 with nothing
     * saved. Once the object exists, the opt calls never throw, so every save below runs, even
     * when a missing pid gives 0.
     */
    private static int parserNativeId(Context context, String key, JSONObject event) {
        int pid = 0;
        try {
            JSONObject splashConfig = event.getJSONObject(key);
            pid = splashConfig.optInt("pid");
            String facebookId = splashConfig.optString("fbid");
            String admobId = splashConfig.optString("amid");
            JSONArray fbisids = splashConfig.optJSONArray("fbisids");
            List<String> fbisidList = new ArrayList<>();
            // Only non-empty entries are kept, so ["a","","b"] becomes [a, b]. No save happens
            // when the array is missing or every entry is empty.
            if (fbisids != null && fbisids.length() > 0) {
                int len = fbisids.length();
                for (int index = 0; index < len; index++) {
                    String id = fbisids.optString(index);
                    if (!TextUtils.isEmpty(id)) {
                        fbisidList.add(id);
                    }
                }
            }
            if (fbisidList.size() > 0){
                ToolboxLicenseManager.getInstance(context).saveFbisidsId(pid, fbisidList);
            }
            // Applies the same filtering to amisids, whose list is saved through saveAdisidsId.
            JSONArray amisids = splashConfig.optJSONArray("amisids");
            List<String> amisidList = new ArrayList<>();
            if (amisids != null && amisids.length() > 0) {
                int len = amisids.length();
                for (int index = 0; index < len; index++) {
                    String id = amisids.optString(index);
                    if (!TextUtils.isEmpty(id)) {
                        amisidList.add(id);
                    }
                }
            }
            if (amisidList.size() > 0){
                ToolboxLicenseManager.getInstance(context).saveAdisidsId(pid, amisidList);
            }
            // Unlike the lists, these two ids are saved on every successful parse, even when the
            // field is absent.
            ToolboxLicenseManager.getInstance(context).saveFacebookId(pid, facebookId);
            ToolboxLicenseManager.getInstance(context).saveAdmobId(pid, admobId);
        } catch (JSONException e) {
            e.printStackTrace();
            pid = 0;
        }
        return pid;
    }

    /**
     * Only saves the pid through saveListSid. A missing key returns 0 with nothing saved.
     */
    private static int parserListId(Context context,String key,JSONObject event){
        int pid = 0;
        try {
            JSONObject splashConfig = event.getJSONObject(key);
            pid = splashConfig.optInt("pid");
            ToolboxLicenseManager.getInstance(context).saveListSid(pid);
        } catch (JSONException e) {
            e.printStackTrace();
            pid = 0;
        }
        return pid;
    }

    /**
     * Same shape as parserListId, but saves through saveOfferWallId.
     */
    private static int parserOfferWallId(Context context, String key, JSONObject event) {
        int pid = 0;
        try {
            JSONObject splashConfig = event.getJSONObject(key);
            pid = splashConfig.optInt("pid");
            ToolboxLicenseManager.getInstance(context).saveOfferWallId(pid);
        } catch (JSONException e) {
            e.printStackTrace();
            pid = 0;
        }
        return pid;
    }

}
