/*
 * Shows an Audience Network banner in a PopupWindow anchored to the activity's decor view. The
 * constructor creates the AdView and routes its events through ForwardingAdListener to the
 * listener given to setAdListener. loadAd fetches the banner and show places it on screen. The
 * popup is built once, on the first show, and is dismissed along with the banner when the decor
 * view detaches.
 */
package com.admob.ads;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

public class FacebookBannerHolder {

	private PopupWindow popupWindow;

	private AdView adView;

	private WeakReference<Activity> activityRef;
	
	/**
	 * Zero means unset; show replaces it with bottom centre the first time the popup is built.
	 */
	private int gravity = 0;
	
	private AdListener listener;

	public FacebookBannerHolder(Activity act, AdSize adSize, String unitId) {

		adView = new AdView(act, unitId, adSize);

		activityRef = new WeakReference<>(act);

		adView.setAdListener(new ForwardingAdListener());
	}
	
	/**
	 * Each callback calls the listener with no null check, so setAdListener must be called before
	 * loadAd.
	 */
	private class ForwardingAdListener implements AdListener {

		@Override
		public void onError(Ad ad, AdError adError) {
           FacebookBannerHolder.this.listener.onError(ad, adError);			
		}

		@Override
		public void onAdLoaded(Ad ad) {
			FacebookBannerHolder.this.listener.onAdLoaded(ad);

		}

		@Override
		public void onAdClicked(Ad ad) {
			FacebookBannerHolder.this.listener.onAdClicked(ad);		
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			FacebookBannerHolder.this.listener.onLoggingImpression(ad);
		}		
	};

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		adView.loadAd();
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void show() {
		Activity act = activityRef.get();
		if (act == null) {
			return;
		}

		// Once the popup exists later calls do nothing, so a gravity set after the first show has
		// no effect.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(act);

			if (gravity == 0) {
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}

			popupWindow.setContentView(adView);
			popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// Posting queues showAtLocation on the decor view's thread instead of showing the
			// popup at once; any failure there is only printed.
			act.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					try {
						popupWindow.showAtLocation(act.getWindow().getDecorView(), gravity, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The activity's window goes when it is destroyed; the popup and the banner go with it.
			act.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					popupWindow.dismiss();
					adView.destroy();
				}
			});
		}
	}
}
