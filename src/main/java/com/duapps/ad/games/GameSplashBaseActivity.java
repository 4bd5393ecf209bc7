/*
 * Splash screen shown before a game that loads either a promoted offer or a native ad, chosen by
 * the stored show type, and leaves for the game when a timer fires or the skip view is tapped.
 * onCreate posts the jump runnable after the stored load wait. When an offer or ad is shown, that
 * same runnable is removed and posted again with the skip time, so content that arrives in time
 * stays on screen for that long. Showing content also runs an animation that moves the bottom
 * logo, fades in the ad container and then reveals the skip view. Subclasses supply
 * onEnterGameActivity, which runs right before the activity finishes.
 */
package com.duapps.ad.games;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuAdMediaView;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.GameEvent;
import com.duapps.ad.GameEventJSONParser;
import com.duapps.ad.R;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.imageloader.FastBlur;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.base.imageloader.ImageLoadingListener;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Splash ad.Show Dualink offers or native ad
 */
public abstract class GameSplashBaseActivity extends Activity {
	private static final String TAG = GameSplashBaseActivity.class.getSimpleName();

	/**
	 * Values of mShowType read from shared preferences; any other value makes initAd load nothing,
	 * so only the timer ends the splash.
	 */
	private static final int SPLASH_SHOW_RECOMMEND_TYPE = 1;//show daulink offer
	private static final int SPLASH_SHOW_AD_TYPE = 2;//show dulink native ad
	private static final int SPLASH_SHOW_AD_INTERVAL = 3;//dulink offer loop show

	private View mSkipView;
	private FrameLayout mSplashAdContainer;
	private View mDuGameBottomView;
	private DuNativeAd mDuNativeAd;

	private Handler mHandler;
	private int mShowType = SPLASH_SHOW_RECOMMEND_TYPE;
	/**
	 * Seconds a shown offer or ad stays before the jump runs; 5 holds only until onCreate
	 * overwrites it from preferences.
	 */
	private int mSkipTimeSecond = 5;
	
	/**
	 * Shared end of the splash for the timer path: the subclass hook, the game-enter event, then
	 * finish. The skip click repeats the same three steps itself.
	 */
	private Runnable mJumpToGameRunnable = new Runnable() {
		public void run() {
			onEnterGameActivity();
			GameEvent.onEnterGame(GameSplashBaseActivity.this);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.duapps.ad.R.layout.activity_game_splash);
		initView();
		// Settings are read before the timer and initAd, because initAd switches on mShowType and
		// both show paths reuse mSkipTimeSecond.
		mShowType = SharedPrefsUtils.getSplashAdType(getApplicationContext());
		mSkipTimeSecond = SharedPrefsUtils.getSplashAdSkipTimeSecond(getApplicationContext());
		int waitSec = SharedPrefsUtils.getSplashAdLoadWaitTimeSecond(getApplicationContext());
		mHandler = new Handler();
		// First deadline: with waitSec 3 the jump runs after 3000 ms unless a loaded offer or ad
		// reschedules it; with 0 it runs as soon as the main loop is free.
		mHandler.postDelayed(mJumpToGameRunnable, waitSec * 1000);
		LogHelper.i(TAG, "show type:" + mShowType + ",load time:" + waitSec + ",skip time:" + mSkipTimeSecond);
		initAd();
	}

	private void initView() {
		mDuGameBottomView = findViewById(com.duapps.ad.R.id.ll_bottom_logo);
		mSplashAdContainer = (FrameLayout) findViewById(com.duapps.ad.R.id.splash_ad_body);
		mSkipView = findViewById(com.duapps.ad.R.id.skip_view);
		// The pending timer runnable is not removed here; onDestroy removes it after finish.
		mSkipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnterGameActivity();
				GameEvent.onEnterGame(GameSplashBaseActivity.this);
				finish();
			}
		});
	}

	/**
	 * to load dulink offer or native ad
	 */
	public void initAd() {
		switch (mShowType) {
		case SPLASH_SHOW_RECOMMEND_TYPE:
			loadGameOffer();
			break;
		case SPLASH_SHOW_AD_TYPE:
			loadNativeAd();
			break;
		// Interval mode: while AdIntervalManager reports the splash ad limit, an offer is loaded
		// instead of a native ad.
		case SPLASH_SHOW_AD_INTERVAL:
			if (AdIntervalManager.isSplashAdIntervalLimit(getApplicationContext())) {
				loadGameOffer();
				break;
			}
			loadNativeAd();
			break;
		default:
			break;
		}
	}

	/**
	 * load dulink offer
	 */
	private void loadGameOffer() {
		// The listener is set on the shared manager before loadOffer so the load result reaches
		// this activity; it is cleared after the first success and again in onDestroy.
		GameOffersManager.getInstance().setListener(new GameOffersManager.GameOffersListener() {
			@Override
			public void onOfferLoaded() {
				NativeAd offer = GameOffersManager.getInstance().getSplashOffer();
				// Once skip or the timer has finished the splash, a late offer is not shown.
				if (offer != null && !isFinishing()) {
					showGameOffer(offer);
				}
				GameOffersManager.getInstance().setListener(null);
			}
			@Override
			public void onOfferLoadFail() {
			}
		});
		GameOffersManager.getInstance().loadOffer();
	}

	/**
	 * load native ad
	 */
	private void loadNativeAd() {
		// A slot id of 0 or less skips the native ad entirely, leaving only the timer.
		int splashId = GameEventJSONParser.sSplashId;// splash slot id
		if (splashId > 0) {
			// to load native ad
			mDuNativeAd = new DuNativeAd(this, splashId, 5);
			// fill runs before the listener is attached and load runs last, so load results reach
			// the listener.
			mDuNativeAd.fill();
			mDuNativeAd.setMobulaAdListener(new DuAdListener() {
				@Override
				public void onError(DuNativeAd nativeAd, AdError error) {
				}

				@Override
				public void onAdLoaded(DuNativeAd bd) {
					// Ads without a main image URL are ignored, because the splash layout is built
					// around that image. Once skip or the timer has finished the splash, a late ad
					// is not shown, which would schedule the jump to the game again.
					if (bd != null && !isFinishing() && !TextUtils.isEmpty(bd.getImageUrl())) {
						showNativeAd(bd);
					}
				}

				@Override
				public void onClick(DuNativeAd nativeAd) {
					
				}
			});
			mDuNativeAd.load();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLogoViewButtom() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mDuGameBottomView.getWidth(), mDuGameBottomView.getHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mDuGameBottomView.setLayoutParams(lp);
		mDuGameBottomView.setTranslationY(0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startLogoTranslateAnim() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int heightPixels = dm.heightPixels;
		int neededLogoHeightPixels;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The logo height comes from a portrait or landscape dimension so the offset matches
			// the layout in use.
			neededLogoHeightPixels = getResources().getDimensionPixelOffset(R.dimen.du_game_splash_bottom_height);
		} else {
			neededLogoHeightPixels = getResources().getDimensionPixelOffset(R.dimen.du_game_splash_bottom_height_land);
		}
		// The container stays gone during the move; its fade lasts the same 800 ms, so it is at or
		// near full opacity when the end callback shows it.
		mSplashAdContainer.setVisibility(View.GONE);
		// Integer division happens before the float conversion: with 1920 px and a 320 px logo the
		// offset is (1920 - 320) / 2 = 800, and with 1921 px it is still 800.
		float logoViewTransaltionY = (heightPixels - neededLogoHeightPixels) / 2;
		LogHelper.i(TAG, "logo view translationY:" + logoViewTransaltionY);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDuGameBottomView, "translationY",
				0.0F, logoViewTransaltionY);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}
			
			public void onAnimationEnd(Animator animation) {
				mSplashAdContainer.setVisibility(View.VISIBLE);
				mSkipView.setVisibility(View.VISIBLE);
				setLogoViewButtom();
			}

			public void onAnimationCancel(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}
		});
		objectAnimator.setDuration(800);
		objectAnimator.start();
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mSplashAdContainer, "alpha", 0.0F, 1.0F);
		alphaAnimator.setDuration(800);
		alphaAnimator.start();
	}

	/**
	 * Builds a native ad view in the container and registers it for interaction. The layout
	 * depends on the ad source: AdMob app-install and content ads get their own layouts, whose
	 * roots are later cast to the matching AdMob view classes; all other ads use the generic
	 * splash body.
	 */
	private void showNativeAd(final DuNativeAd bd) {
		startLogoTranslateAnim();
		
		int layoutId = R.layout.layout_splash_ad_body;
		if (Utils.isAdmobInstall(bd)) {
			layoutId = R.layout.layout_splash_admob_install_ad_body;
		} else if (Utils.isAdmobContent(bd)) {
			layoutId = R.layout.layout_splash_admob_content_ad_body;
		}
		
		View nativeAdView = LayoutInflater.from(this).inflate(layoutId, null);
		final ImageView blurBackgroundView = (ImageView) nativeAdView.findViewById(R.id.blur_bg);
		final ImageView mainImageView = (ImageView) nativeAdView.findViewById(R.id.main_image);
		ImageView adLogoView = (ImageView) nativeAdView.findViewById(R.id.iv_ad_logo);
		ImageView iconView = (ImageView) nativeAdView.findViewById(R.id.iv_icon);
		TextView titleView = (TextView) nativeAdView.findViewById(R.id.tv_title);
		TextView descView = (TextView) nativeAdView.findViewById(R.id.tv_des);
		Button ctaButton = (Button) nativeAdView.findViewById(R.id.btn_call_to_action);

		//download image and set background with blur bitmap
		ImageDownloader.getInstance().download(bd.getImageUrl(), mainImageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, int errCode) {
				Log.i(TAG, "onLoadingFailed url:" + imageUri + "errCode:" + errCode);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// Facebook ads show a media view instead, so the plain image is hidden again
					// here.
					if (Utils.isFacebookNativeAd(bd)) {
						mainImageView.setVisibility(View.GONE);
					}
					
					blurBackgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), FastBlur.doSCBlur(loadedImage, 10)));
				} catch (Exception e) {
					LogHelper.d(TAG, "Something wrong happened while icon onLoadingComplete, message: " + e.getMessage());
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

		// An empty icon URL hides the icon view instead of leaving an empty slot.
		if (!TextUtils.isEmpty(bd.getIconUrl())) {
			ImageDownloader.getInstance().download(bd.getIconUrl(), iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}

		titleView.setText(bd.getTitle());
		descView.setText(bd.getShortDesc());
		ctaButton.setText(bd.getCallToAction());
		mSplashAdContainer.addView(nativeAdView);
		
		// When the underlying Facebook ad object is present, the media view auto-plays the ad and
		// an AdChoices view is added to the media frame; the main image is hidden in either case
		// and the whole view is registered.
		if (Utils.isFacebookNativeAd(bd)) {
			//if fb build a mediaview and adchoicesview
			com.facebook.ads.NativeAd fbAdData = (com.facebook.ads.NativeAd) bd.getOrgAdData();
			if (fbAdData != null) {
				mainImageView.setVisibility(View.GONE);
				DuAdMediaView mediaView = (DuAdMediaView) nativeAdView.findViewById(R.id.media_view);
				mediaView.setVisibility(View.VISIBLE);
				mediaView.setAutoPlay(true);//auto play
				mediaView.setNativeAd(bd);
				AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), fbAdData, true);
				FrameLayout adChoiceContainer = (FrameLayout)nativeAdView.findViewById(R.id.fl_media_layout);
				adChoiceContainer.addView(adChoicesView);
			}
			mainImageView.setVisibility(View.GONE);
			bd.registerViewForInteraction(nativeAdView);
		} else if (Utils.isAdmobInstall(bd) && (nativeAdView instanceof NativeAppInstallAdView)) {
			NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) nativeAdView;
			appInstallView.setHeadlineView(titleView);
			appInstallView.setIconView(iconView);
			appInstallView.setBodyView(descView);
			appInstallView.setImageView(mainImageView);
			appInstallView.setStarRatingView((ViewGroup) appInstallView.findViewById(R.id.star_layout));
			appInstallView.setCallToActionView(ctaButton);
			bd.registerViewForInteraction(appInstallView);
		} else if (Utils.isAdmobContent(bd) && (nativeAdView instanceof NativeContentAdView)) {
			NativeContentAdView contentAdView = (NativeContentAdView) nativeAdView;
			contentAdView.setHeadlineView(titleView);
			contentAdView.setLogoView(iconView);
			contentAdView.setBodyView(descView);
			contentAdView.setImageView(mainImageView);
			contentAdView.setCallToActionView(ctaButton);
			bd.registerViewForInteraction(contentAdView);
		} else {
			adLogoView.setVisibility(View.VISIBLE);
			bd.registerViewForInteraction(nativeAdView);
		}
		// Reschedules the jump: with mSkipTimeSecond 5 the game starts 5000 ms after the ad is
		// attached, whatever time was left on the load timer.
		mHandler.removeCallbacks(mJumpToGameRunnable);
		mHandler.postDelayed(mJumpToGameRunnable, mSkipTimeSecond * 1000);
	}

	/**
	 * show dulink offer layout
	 */
	private void showGameOffer(final NativeAd offer) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Cover size keeps a 1 to 1.7 width-to-height ratio within 90% of the height above the
			// logo: with 1920 px and a 320 px logo, (1920 - 320) * 0.9 = 1440 px tall and 1440 /
			// 1.7 = 847 px wide after truncation.
			int needImageHeight = (int) ((heightPixels - getResources().getDimensionPixelOffset(R.dimen.du_game_splash_bottom_height)) * 0.9);
			int needImageWidth = (int) (needImageHeight / 1.7);
			final ImageView adImageView = new ImageView(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(needImageWidth, needImageHeight, Gravity.CENTER);
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			adImageView.setLayoutParams(lp);
			final ImageView flurImageView = new ImageView(this);
			flurImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			//download image and set bg with blur bitmap
			ImageDownloader.getInstance().download(offer.getAdCoverImageUrl(), adImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, int errCode) {
					
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						// A failed blur is logged and the logo animation still starts.
						flurImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), FastBlur.doSCBlur(loadedImage, 10)));
					} catch (Exception e) {
						LogHelper.d(TAG, "Something wrong happened while icon onLoadingComplete, message: " + e.getMessage());
					}
					startLogoTranslateAnim();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// The blur view is added first so the cover image draws on top of it.
			mSplashAdContainer.addView(flurImageView);
			mSplashAdContainer.addView(adImageView);
			// In portrait only the cover image is registered, whereas the landscape branch
			// registers the whole offer view.
			offer.registerViewForInteraction(adImageView);
		} else {
			View offerView = LayoutInflater.from(this).inflate(R.layout.layout_splash_ad_body, null);
			final ImageView blurBackgroundView = (ImageView) offerView.findViewById(R.id.blur_bg);
			final ImageView mainImageView = (ImageView) offerView.findViewById(R.id.main_image);
			// Same 0.9 and 1.7 factors as portrait, but measured against the landscape logo
			// height.
			int needImageHeight = (int) ((heightPixels - getResources().getDimensionPixelOffset(R.dimen.du_game_splash_bottom_height_land)) * 0.9);
			int needImageWidth = (int) (needImageHeight / 1.7);
			mainImageView.setLayoutParams(new FrameLayout.LayoutParams(needImageWidth, needImageHeight));
			ImageView iconView = (ImageView) offerView.findViewById(R.id.iv_icon);
			TextView titleView = (TextView) offerView.findViewById(R.id.tv_title);
			TextView descView = (TextView) offerView.findViewById(R.id.tv_des);
			Button ctaButton = (Button) offerView.findViewById(R.id.btn_call_to_action);
			ImageDownloader.getInstance().download(offer.getAdCoverImageUrl(), mainImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						int errCode) {
					
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					try {
						blurBackgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), FastBlur.doSCBlur(loadedImage, 10)));
					} catch (Exception e) {
						LogHelper.d(TAG, "Something wrong happened while icon onLoadingComplete, message: " + e.getMessage());
					}
					startLogoTranslateAnim();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			
			ImageDownloader.getInstance().download(offer.getAdIconUrl(), iconView);

			titleView.setText(offer.getAdTitle());
			descView.setText(offer.getAdBody());
			ctaButton.setText(offer.getAdCallToAction());
			mSplashAdContainer.addView(offerView);
			offer.registerViewForInteraction(offerView);
		}
		// Same reschedule as for native ads: the offer stays mSkipTimeSecond seconds from now.
		mHandler.removeCallbacks(mJumpToGameRunnable);
		mHandler.postDelayed(mJumpToGameRunnable, mSkipTimeSecond  * 1000);
	}

	/**
	 * The back key is ignored, so the splash ends only through the skip view or the timer.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the manager listener and the pending jump keeps a late offer or a queued timer
		// from reaching this destroyed activity.
		GameOffersManager.getInstance().setListener(null);
		if (mHandler != null) {
			mHandler.removeCallbacks(mJumpToGameRunnable);
		}
	}
	
	/**
	 * Hook run on the main thread from both the timer and the skip view; the splash finishes right
	 * after it returns.
	 */
	public abstract void onEnterGameActivity();
}
