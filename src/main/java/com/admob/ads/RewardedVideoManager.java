/*
 * Loads and shows a single AdMob rewarded video through static state set by init, and passes each
 * ad event on to the caller's listener via RewardedVideoListenerProxy. When ads are disabled at
 * init time, installs are required. In that case the normal reward is held back and a click that
 * leaves the app is recorded in PendingAdCache. InstallReceiver then grants a DefaultRewardItem
 * when a package is added while such a record is still pending. init must run before loadAd or
 * show, which do nothing until then.
 */
package com.admob.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.admob.ads.state.AdOpenTracker;
import com.duapps.ad.base.LogHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * 管理Rewarded Video的加载与显示，需要时在用户安装应用后发放奖励
 * 
 * 
 */
public class RewardedVideoManager {
    /** 用户安装了appreward请求 */
    private static boolean rewardPending = false;
    /**
     * Set at init from AdEnabledChecker; true means rewards wait for an install instead of
     * arriving with onRewarded.
     */
    private static boolean installRequired;
    private static RewardedVideoAd rewardedVideoAd;
    private static String adUnitId;
    private static RewardedVideoAdListener listener;
    private static InstallReceiver installReceiver;
    private static class RewardedVideoListenerProxy implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdLoaded() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoAdLoaded");
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoAdOpened");
            // Opening is reported to AdOpenTracker before the caller's listener, as the
            // interstitial wrapper also does.
            AdOpenTracker.getInstance().onRewardedVideoOpened();
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoStarted");
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoAdClosed");
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem reward) {
            LogHelper.i("RewardedVideoAdManager", "onRewarded");
            // rewardPending is set by show and never cleared, so once a video has been shown,
            // every later onRewarded is held back while installs are required.
            if (rewardPending && installRequired) {
                // 只有在确认app安装之后在真正执行奖励回调
                LogHelper.i("RewardedVideoAdManager", "wait install to rewarded");
            } else if (listener != null) {
                listener.onRewarded(reward);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoAdLeftApplication");
            if (listener != null) {
                listener.onRewardedVideoAdLeftApplication();
            }
            // The entry has no key, so any package installed within the cache's ten minutes can
            // claim it.
            if (rewardPending && installRequired) {
                // 缓存用户的这次点击，如果在指定时间(10分钟以内)有安装事件则奖励到账
                PendingAdCache.getInstance().addUnkeyedEntry();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoAdFailedToLoad errorCode:" + errorCode);
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            LogHelper.i("RewardedVideoAdManager", "onRewardedVideoCompleted");
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }
    }

    /** Init the rewarded video ad and, if installs are required, the install broadcast receiver */
    public static void init(Context context, String unitId, RewardedVideoAdListener l) {
        adUnitId = unitId;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        listener = l;
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListenerProxy());
        // Read only here, so a later change in ClientState has no effect on this manager until
        // init runs again.
        installRequired = AdEnabledChecker.isAdDisabled();
        if (installRequired) {
            registerInstallReceiver(context);
        }
    }

    public static void loadAd(AdRequest request) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(adUnitId, request);
        }
    }

    public static boolean isLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public static void show() {
        // rewardPending becomes true only when a loaded video is actually shown.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardPending = true;
            rewardedVideoAd.show();
        }
    }

    /**
     * The receiver is registered once, on the application context, so it outlives the calling
     * activity; later init calls reuse it.
     */
    private static void registerInstallReceiver(Context context) {
        if (installReceiver == null) {
            installReceiver =new InstallReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(installReceiver, intentFilter);
        }
    }

    /**
     * 定义一个静态内部类，达到注册的时候一个实例对应一次注册操作
     * 
     * <p>
     * 非singleton设计
     * </p>
     */
    static class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked again because a later init may clear installRequired while the registered
            // receiver keeps getting broadcasts.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && installRequired) {
                String pkgName = intent.getData().getSchemeSpecificPart();
                Log.i("RewardedVideoAdManager", "onReceive install pkgName:" + pkgName);

                // The added package name is used as the key, so a keyed entry for that package
                // wins; otherwise one unkeyed click entry is consumed per install.
                if (PendingAdCache.getInstance().consumeEntry(pkgName)) {
                    listener.onRewarded(new DefaultRewardItem());
                }
            }
        }
    }

    /**
     * Reward passed for install-granted rewards, with an empty type and an amount of one.
     */
    static class DefaultRewardItem implements RewardItem {

        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }

}
