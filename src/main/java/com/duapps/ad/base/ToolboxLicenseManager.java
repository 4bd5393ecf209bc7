package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the ad-network ids of each placement (pid), as the scene configuration gives them.
 */
public class ToolboxLicenseManager {

    private static final String PREFS_NAME = "_toolbox_license";
    private static ToolboxLicenseManager sInstance;

    private final SharedPreferences mPrefs;

    private ToolboxLicenseManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ToolboxLicenseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolboxLicenseManager(context);
        }
        return sInstance;
    }

    public void saveFbisidsId(int pid, List<String> ids) {
        mPrefs.edit().putString("fbisids_" + pid, TextUtils.join(",", ids)).apply();
    }

    public void saveAdisidsId(int pid, List<String> ids) {
        mPrefs.edit().putString("amisids_" + pid, TextUtils.join(",", ids)).apply();
    }

    public void saveFacebookId(int pid, String id) {
        mPrefs.edit().putString("fbid_" + pid, id).apply();
    }

    public void saveAdmobId(int pid, String id) {
        mPrefs.edit().putString("amid_" + pid, id).apply();
    }

    public void saveListSid(int pid) {
        mPrefs.edit().putInt("list_sid", pid).apply();
    }

    public void saveOfferWallId(int pid) {
        mPrefs.edit().putInt("offer_wall_pid", pid).apply();
    }

    /** The Facebook placement of the offer wall's native ads for a sid: the one saved for it. */
    public String getOfferWallPid(int sid) {
        return mPrefs.getString("fbid_" + sid, null);
    }

    /** The Facebook interstitial ids saved for a pid; empty when none. */
    public List<String> getFbisidsId(int pid) {
        return split(mPrefs.getString("fbisids_" + pid, ""));
    }

    /** The AdMob interstitial ids saved for a pid; empty when none. */
    public List<String> getAdisidsId(int pid) {
        return split(mPrefs.getString("amisids_" + pid, ""));
    }

    private static List<String> split(String ids) {
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids.split(",")));
    }
}
