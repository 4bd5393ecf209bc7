/*
 * Wraps an AdMob InterstitialAd and registers itself as that ad's listener, so each ad event
 * passes through here before reaching the caller's optional listener. show2 asks
 * InterstitialDisplayPolicy what to show, then shows either the loaded interstitial or the
 * game-offer interstitial. Opening an ad is also reported to AdOpenTracker before the caller hears
 * of it.
 */
package com.admob.ads;

import android.app.Activity;

import com.admob.ads.InterstitialDisplayPolicy.DisplayDecision;
import com.admob.ads.state.AdOpenTracker;
import com.duapps.ad.games.MainSceneInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

/**
 * 包装了admob的InterstitialAD，增加了原始插屏与自建游戏交替出现的效果
 * 
 * 
 */
public class AdmobInterstitialWrapper extends AdListener {

	private InterstitialAd interstitial;

    private WeakReference<Activity> activityRef;
    
    private AdListener listener;
	public AdmobInterstitialWrapper(Activity  act, String adUnitId, AdListener listener) {
		activityRef = new WeakReference<>(act);
		interstitial = new InterstitialAd(act);
		interstitial.setAdUnitId(adUnitId);
		this.listener = listener;
		interstitial.setAdListener(this);
	}

	public void loadAd(AdRequest request) {
		interstitial.loadAd(request);
	}

	/**
	 * 显示方式
	 * <p>
	 * 根据展示策略展示插屏广告（已加载时）或游戏offer
	 * </p>
	 */
	public void show2() {
        Activity  context = activityRef.get();
		// When a ratio is configured, each call advances the policy's shared counter, even if the
		// ad then turns out not to be loaded.
		DisplayDecision decision = InterstitialDisplayPolicy.getDisplayDecision(context);
		if (decision == DisplayDecision.SHOW_AD) {
			// If the ad has not loaded yet nothing is shown, and a NO_SHOW decision likewise shows
			// nothing.
			if (interstitial.isLoaded()) {
				interstitial.show();			
			}
		} else if (decision == DisplayDecision.SHOW_GAME_OFFER) {
			MainSceneInterstitial.getInstance().show(context);
		}
	}

	public boolean isLoaded() {
		return interstitial.isLoaded();
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		if (this.listener != null) {
			listener.onAdClosed();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (this.listener != null) {
			listener.onAdFailedToLoad(errorCode);
		}
	}

	@Override
	public void onAdLeftApplication() {
		if (this.listener != null) {
			listener.onAdLeftApplication();
		}
	}

	@Override
	public void onAdOpened() {
		//adopen
		AdOpenTracker.getInstance().onInterstitialOpened();
		if (this.listener != null) {
			listener.onAdOpened();
		}
	}

	@Override
	public void onAdLoaded() {
		if (this.listener != null) {
			listener.onAdLoaded();
		}
	}
}
