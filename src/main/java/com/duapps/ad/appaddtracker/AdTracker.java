/*
 * Records the packages clicked on the offer wall and marks as rewarded any such package that is
 * installed later. Both sets are kept in a private preferences file, so they survive restarts.
 * init must run before anything is stored or read: until then reads return empty sets and writes
 * are dropped.
 */
package com.duapps.ad.appaddtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the apps clicked on the offer wall in incentive mode. An app clicked so and then
 * installed counts as rewarded; both lists are kept in preferences.
 */
public class AdTracker {

    private static final String PREFS_NAME = "_toolbox_ad_tracker";
    private static final String KEY_CLICKED = "clicked";
    private static final String KEY_REWARDED = "rewarded";

    private static AdTracker sInstance;

    private SharedPreferences mPrefs;

    private final BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: data URI of the
            // added-package broadcast.
            String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            // Only packages already in the clicked set are rewarded; installs of any other app are
            // ignored.
            if (pkg != null && get(KEY_CLICKED).contains(pkg)) {
                add(KEY_REWARDED, pkg);
            }
        }
    };

    public static synchronized AdTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AdTracker();
        }
        return sInstance;
    }

    /** Opens the preferences and starts listening for installs, once. */
    public synchronized void init(Context context) {
        if (mPrefs == null) {
            Context app = context.getApplicationContext();
            mPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            // The receiver is registered on the application context, so it stays active for the
            // life of the process.
            app.registerReceiver(mInstallReceiver, filter);
        }
    }

    /** An app was clicked in incentive mode. */
    public void onAdClicked(String pkg) {
        add(KEY_CLICKED, pkg);
    }

    public boolean isRewarded(String pkg) {
        return get(KEY_REWARDED).contains(pkg);
    }

    private Set<String> get(String key) {
        // An empty set is returned when the key has never been written.
        return mPrefs == null ? new HashSet<String>() : mPrefs.getStringSet(key, new HashSet<String>());
    }

    private void add(String key, String pkg) {
        if (mPrefs != null) {
            // Copies the stored set before adding to it, because the set returned by getStringSet
            // must not be modified in place; adding a package that is already there leaves the set
            // unchanged.
            Set<String> set = new HashSet<String>(get(key));
            set.add(pkg);
            mPrefs.edit().putStringSet(key, set).apply();
        }
    }
}
