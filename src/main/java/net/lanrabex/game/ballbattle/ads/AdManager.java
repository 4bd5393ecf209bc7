/*
 * Drives three ad formats for a Unity game: an AdMob interstitial, an AdMob rewarded video through
 * RewardedVideoManager, and a Facebook banner. Each format follows the same steps: load, check
 * ready, show. A load method must have run first, because each show checks readiness and silently
 * does nothing when no ad is loaded. Interstitial and rewarded ads request a new ad as soon as one
 * closes. Results go back to the Unity "Player" object through UnitySendMessage, and shows and
 * clicks are counted through AnalyticsTracker.
 */
package net.lanrabex.game.ballbattle.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.admob.ads.AdmobInterstitialWrapper;
import com.admob.ads.FacebookBannerHolder;
import com.admob.ads.RewardedVideoManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import net.lanrabex.game.ballbattle.R;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    /**
     * Shared instance, created by the first getInstance call.
     */
    private static AdManager instance;

    /**
     * Activity from the first getInstance call; it supplies resources, ad context and the
     * analytics context for every format.
     */
    private Activity activity;
    private FacebookBannerHolder bannerAd;
    private AdmobInterstitialWrapper interstitialAd;
    private boolean bannerLoaded = false;
    /**
     * Analytics event name of the last shown rewarded ad, sent only if the user leaves the app
     * from it; empty means nothing is sent.
     */
    private String pendingRewardPlacement = "";
    private AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument matters only on the first call; after that, the stored instance keeps
     * its original activity.
     */
    public static AdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManager(activity);
        }
        return instance;
    }

    /**
     * Builds a new interstitial wrapper with the AdMob id from resources and starts its first
     * request; calling again replaces both the wrapper and its listener.
     */
    public void loadInterstitial() {
        interstitialAd = new AdmobInterstitialWrapper(activity,activity.getResources().getString(R.string.admob_interstital_id), new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(AdConfig.debugEnabled){
                    Log.d(TAG,"===============onAdLoaded");
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if(AdConfig.debugEnabled){
                    Log.d(TAG,"===============onAdFailedToLoad errorCode:"+i);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===============onAdOpened");
                }
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===============onAdOpened 2");
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===============onAdLeftApplication");
                }
                // Leaving the app from an interstitial is counted as a click.
                AnalyticsTracker.getInstance(activity).sendRemoteEvent("ad_interstitial_click");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===============onAdClosed");
                }
                // Unity is told the interstitial ended, then the next ad is requested at once so a
                // later show can find one loaded.
                UnityPlayer.UnitySendMessage("Player","InterstitialCloseCalledBack","");
                requestInterstitial();
            }
        });
        requestInterstitial();
    }

    /**
     * Uses interstitialAd, so it works only after loadInterstitial has assigned it.
     */
    private void requestInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isInterstitialReady(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============isInterstitialReady");
        }
        // False before loadInterstitial, and also while a request is pending or after it failed.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showInterstitial(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============showInterstitial");
        }
        // When nothing is loaded, no ad is shown and no show event is sent, with no signal to the
        // caller.
        if(isInterstitialReady()){
            interstitialAd.show2();
            AnalyticsTracker.getInstance(activity).sendRemoteEvent("ad_interstitial_show");
        }
    }

    public void loadRewardAd(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============initRewardAd");
        }
        // The listener keeps a rewarded flag, which decides which Unity result is sent when the
        // video closes.
        RewardedVideoManager.init(activity,activity.getResources().getString(R.string.admob_reward_id), new RewardedVideoAdListener() {
            boolean rewarded = false;
            @Override
            public void onRewardedVideoAdLoaded() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===================onRewardedVideoLoaded");
                }
                // Reset on each new load so a reward earned on the previous video cannot mark the
                // next close as a success.
                rewarded = false;
            }


            @Override
            public void onRewardedVideoAdOpened() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===================onRewardedVideoAdOpened");
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewardedVideoStarted");
                }
                UnityPlayer.UnitySendMessage("Player","setAdsOpened","");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewardedVideoAdClose");
                }
                // Example: the user watches until onRewarded fires, then closes, so Unity gets
                // hideContinueButton then rewardSuccess. If the user closes before the reward, it
                // gets hideContinueButton then rewardFail. Either way, another video is then
                // requested.
                UnityPlayer.UnitySendMessage("Player","hideContinueButton","");
                if(rewarded){
                    UnityPlayer.UnitySendMessage("Player","rewardSuccess","");
                } else {
                    UnityPlayer.UnitySendMessage("Player","rewardFail","");
                }
                requestRewardAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewarded rewardItem type:"+rewardItem.getType()+",rewardItem amount:"+rewardItem.getAmount());
                }
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewardedVideoAdLeftApplication");
                }
                // Uses the placement stored by showRewardAd as the event name; it is skipped while
                // empty, as before any rewarded ad has been shown.
                if(!TextUtils.isEmpty(pendingRewardPlacement)){
                    AnalyticsTracker.getInstance(activity).sendRemoteEvent(pendingRewardPlacement);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewardedVideoAdFailedToLoad");
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "====================onRewardedVideoCompleted");
                }
            }
        });
        requestRewardAd();
    }

    /**
     * Relies on RewardedVideoManager.init having run in loadRewardAd.
     */
    private void requestRewardAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedVideoManager.loadAd(adRequest);
    }

    public boolean isRewardReady(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============isRewardReady");
        }
        return RewardedVideoManager.isLoaded();
    }

    /**
     * eventName is logged as soon as the ad shows, while placement is kept and logged only if the
     * user leaves the app from this ad. When nothing is loaded, neither happens and the previous
     * placement stays.
     */
    public void showRewardAd(String eventName, String placement){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============showInterstitial");
        }
        if(isRewardReady()){
            RewardedVideoManager.show();
            pendingRewardPlacement = placement;
            AnalyticsTracker.getInstance(activity).sendRemoteEvent(eventName);
        }
    }

    public void loadBannerAd(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============showInterstitial");
        }
        // Each call makes a new banner holder and marks it not ready until its listener reports a
        // load.
        bannerLoaded = false;
        bannerAd = new FacebookBannerHolder(activity, AdSize.BANNER_HEIGHT_50,activity.getResources().getString(R.string.facebook_banner_id));
        bannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "===============facebook banner error :" + adError.getErrorMessage());
                }
                // A failed load leaves the banner not ready; nothing here retries, so loadBannerAd
                // must be called again.
                bannerLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "================facebook banner onAdLoaded ad:"+ad.getPlacementId());
                }
                bannerLoaded = true;
                // Pins the loaded banner to the bottom of the screen.
                bannerAd.setGravity(Gravity.BOTTOM);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "================facebook banner onAdClicked ad:"+ad.getPlacementId());
                }
                AnalyticsTracker.getInstance(activity).sendRemoteEvent("ad_banner_click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(AdConfig.debugEnabled){
                    Log.d(TAG, "================facebook banner onLoggingImpression ad:"+ad.getPlacementId());
                }

            }
        });
        bannerAd.loadAd();
    }

    public boolean isBannerReady(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============isBannerReady");
        }
        // Needs both a holder and a successful load, so it is false before loadBannerAd and after
        // any error.
        return bannerAd != null && bannerLoaded ;
    }

    public void showBanner(){
        if(AdConfig.debugEnabled){
            Log.d(TAG, "==============showBanner");
        }
        if(isBannerReady()){
            // Each successful show also logs one ad_banner_show event.
            bannerAd.show();
            AnalyticsTracker.getInstance(activity).sendRemoteEvent("ad_banner_show");
        }
    }
}
