/*
 * Hooks the app's activity lifecycle so that each created activity starts game-scene ad setup and
 * reports a level, while the launcher activity (action MAIN plus category LAUNCHER) drives offer
 * preloading and runtime reporting. registerActivityLifecycleCallbacks takes the Application and
 * registers one callbacks object. That object keeps the launcher's start time between
 * onActivityStarted and onActivityStopped. The create, resume, pause and destroy callbacks also
 * hand the activity to d_2.a().
 */
package com.duapps.ad.games;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.admob.a.a.d_2;
import com.duapps.ad.GameAdManager;
import com.duapps.ad.base.LogHelper;
import com.ipl.iplclient.reporter.IplReporter;
import com.ipl.iplclient.levels.IplReportLevels;

import java.util.Set;

/**
 * 注册监听activity生命周期
 */
public class ActivityLifecycleMonitor {
    private static final String TAG = "ActivityLifecycleMonitor";

    public static void registerActivityLifecycleCallbacks(Application app) {
        LogHelper.d(TAG, "registerActivityLifecycleCallbacks");
        try {
            // Lifecycle callbacks exist only from API 14, so older devices register nothing; an
            // exception from registration is logged and swallowed so startup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                app.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "registerActivityLifecycleCallbacks fail exception: " + e.getMessage());
        }
    }

    /**
     * True only when the launching intent has action MAIN and its categories contain LAUNCHER. A
     * null activity returns false, and a null action or null category set throws inside the try
     * and also yields false.
     */
    private static boolean isLauncherActivity(Activity activity) {
        boolean isLaunchActivity = false;
        try {
            if (activity != null) {
                boolean isMainAction = activity.getIntent().getAction().equals(Intent.ACTION_MAIN);
                Set<String> set = activity.getIntent().getCategories();
                if (isMainAction && set.contains(Intent.CATEGORY_LAUNCHER)) {
                    isLaunchActivity = true;
                }
            }
        } catch (Exception e) {
            isLaunchActivity = false;
        }
        return isLaunchActivity;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Wall-clock millis of the launcher activity's last start, 0 until the first start;
         * onActivityStopped subtracts it to get runtime.
         */
        private long mStartTime = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityCreated ");
            GameAdManager.getInstance().initGameSceneAd(activity);
            // The launcher activity reports LEVEL_1 and every other created activity reports
            // LEVEL_2.
            if (ActivityLifecycleMonitor.isLauncherActivity(activity)) {
                IplReporter.report(IplReportLevels.Level.LEVEL_1);
            } else {
                IplReporter.report(IplReportLevels.Level.LEVEL_2);
            }
            d_2.a().a(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityStarted");
            if (ActivityLifecycleMonitor.isLauncherActivity(activity)) {
                // 主activity进行插屏预加载
                LogHelper.d(TAG, activity.getLocalClassName() + "Main Activity start to preload MainInterstitial");

                // Runs each time the launcher becomes visible; loadOffer answers from the cache,
                // or fails at once while a fetch is already running.
                GameOffersManager.getInstance().loadOffer();
                mStartTime =  System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityResumed");
            d_2.a().b(activity);

        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityPaused");
            d_2.a().c(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityStopped");
            if (ActivityLifecycleMonitor.isLauncherActivity(activity)) {
                // 上报主activity运行时长（秒）
                long delayTime = System.currentTimeMillis() - mStartTime;

                // Reported in whole seconds with a floor of 1: 3500 ms records "3", and anything
                // up to 1999 ms records "1".
                IplReporter.record("runtime", "" + (delayTime > 1000 ? delayTime/1000 : 1) );

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogHelper.d(TAG, activity.getLocalClassName() + "#onActivityDestroyed");
            d_2.a().d(activity);
        }

    }
}
