/*
 * Shows the next offer from GameOffersManager in a popup over a given activity, through one shared
 * instance. show defers the work to the activity's decor view queue. showInterstitial then checks
 * the activity and the offer, builds the popup if none exists, fills it from the offer and shows
 * it, reporting the outcome to the optional listener. Each offer is used once and dropped, and
 * dismissing the popup nulls it, so the next show builds a fresh window. Show and click events are
 * reported to DuAdNetwork.
 */
package com.duapps.ad.games;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.R;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.interstitial.AdPopupWindow;
import com.duapps.ad.interstitial.RoundImageView;

/**
 * Show DuLink Offers on game main scene.
 */
public class MainSceneInterstitial {
    private static final String TAG = MainSceneInterstitial.class.getSimpleName();

    /**
     * Application context set on each show; popup sizing and orientation checks read it, so it
     * must be set before initPopupWindow and registerView run.
     */
    private Context mContext;
    private AdPopupWindow mAdPopupWindow;
    private NativeAd mLoadedDuNativeAd;
    /**
     * Endless landscape button animation, kept so dismissal can cancel it.
     */
    private ObjectAnimator mButtonAnimator;

    private MainInterstitialAdListener mAdListener;

    private static MainSceneInterstitial sInstance;

    /**
     * get singleton
     */
    public static MainSceneInterstitial getInstance() {
        if (sInstance == null) {
            synchronized (MainSceneInterstitial.class) {
                if (sInstance == null) {
                    sInstance = new MainSceneInterstitial();
                }
            }
        }
        return sInstance;
    }

    private MainSceneInterstitial() {

    }

    /**
     * show dulink offer on main scene.
     */
    public void show(final Activity activity) {
        try {
            LogHelper.d(TAG, "call show");

            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mContext = activity.getApplicationContext();
                    showInterstitial(activity);
                }
            });
        } catch (Exception e) {
            LogHelper.e(TAG, "show exception " + e.getMessage());
        }
    }

    /**
     * set ad callback listener.
     */
    public void setAdListener(MainInterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Order matters: the popup must exist before registerView reads its content view, and the
     * listener hears onAdShow only after show returns without throwing. A null or finishing
     * activity, or no available offer, reports onAdShowFail and shows nothing.
     */
    private void showInterstitial(Activity activity) {
        LogHelper.d(TAG, "showInterstitial");
        if (activity == null || activity.isFinishing()) {
            LogHelper.d(TAG, "showInterstitial Main activity is null or isFinishing");
            if (mAdListener != null) {
                mAdListener.onAdShowFail();
            }
            return;
        }
        mLoadedDuNativeAd = GameOffersManager.getInstance().getOffer();
        if (mLoadedDuNativeAd == null) {
            LogHelper.d(TAG, "showInterstitial fail ad is null, to preload next ad");
            if (mAdListener != null) {
                mAdListener.onAdShowFail();
            }
            return;
        }
        initPopupWindow(activity);
        registerView(mLoadedDuNativeAd);
        try {
            mAdPopupWindow.show();
            if (mAdListener != null) {
                mAdListener.onAdShow();
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "showPopWindow exception " + e.getMessage());
            if (mAdListener != null) {
                mAdListener.onAdShowFail();
            }
        }
    }

    /**
     * Fills the popup from the offer, reports clicks, registers the container for interaction and
     * then clears mLoadedDuNativeAd.
     */
    private void registerView(NativeAd duNativeAd) {
        ViewGroup layout = (ViewGroup) mAdPopupWindow.getContentView();
        ViewGroup container = (ViewGroup) layout.findViewById(R.id.container);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        
        //if Orientation is landscape,you should add logo icon,title,description,button(action to download)
        boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            RoundImageView iconView = (RoundImageView) layout.findViewById(R.id.icon);
            if (iconView != null) {
                String iconUrl = duNativeAd.getAdIconUrl();
                if (TextUtils.isEmpty(iconUrl)) {
                    iconView.setVisibility(View.GONE);
                } else {
                	iconView.setVisibility(View.VISIBLE);
                	iconView.setBackgroundResource(R.drawable.ad_icon_bg);
                    ImageDownloader.getInstance().download(iconUrl, iconView);
                }
            }

            TextView button = (TextView) layout.findViewById(R.id.button);
            if (button != null) {
                button.setText(duNativeAd.getAdCallToAction());
                // In landscape the button bounces until the window is dismissed. In portrait the
                // container repeats 3 times, so it plays 4 times in all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ObjectAnimator anim = AnimationUtil.tada(button, 0.5f);
                    anim.setRepeatCount(ObjectAnimator.INFINITE);
                    anim.start();
                    mButtonAnimator = anim;
                }
            }

            TextView title = (TextView) layout.findViewById(R.id.title);
            if (title != null) {
                title.setText(duNativeAd.getAdTitle());
            }

            TextView desc = (TextView) layout.findViewById(R.id.desc);
            if (desc != null) {
                desc.setText(duNativeAd.getAdBody());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ObjectAnimator anim = AnimationUtil.tada(container, 0.5f);
            anim.setRepeatCount(3);
            anim.start();
        }
        
        // The cover image loads with no listener, so the popup is shown whether or not it arrives.
        image.setBackgroundResource(R.drawable.ad_image_bg);//set background
        LogHelper.i("MainSceneInterstitial", "image url :" + duNativeAd.getAdCoverImageUrl());
        ImageDownloader.getInstance().download(duNativeAd.getAdCoverImageUrl(), image, null);
        
        //set dulink offer click callback
        duNativeAd.setMobulaAdListener(new DuAdDataCallBack() {

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdLoaded(NativeAd bd) {
            }

            @Override
            public void onAdClick() {
                DuAdNetwork.reportEvent("game_offer_click", null);
            }
        });
        mLoadedDuNativeAd.registerViewForInteraction(container);
        // Cleared so a later show asks the manager for a new offer instead of reusing this one.
        mLoadedDuNativeAd = null;
        DuAdNetwork.reportEvent("game_offer_show", null);
    }

    /**
     * Builds the popup only when none exists, placing content below the top of the activity's
     * visible display frame.
     */
    private void initPopupWindow(Activity activity) {
        if (mAdPopupWindow == null) {
            mAdPopupWindow = new AdPopupWindow(activity, R.layout.main_scene_interstitial);
            ViewGroup layout = (ViewGroup) mAdPopupWindow.getContentView();
            View close = layout.findViewById(R.id.close);
            Rect rect = new Rect();
            Window window = activity.getWindow();
            View top = window.getDecorView();
            top.getWindowVisibleDisplayFrame(rect);
            // Top padding equals the top of the visible display frame, so content starts below
            // that edge.
            layout.setPadding(0, rect.top, 0, 0);
            int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait sizes the container: with a 1920 px screen and a 72 px frame top, (1920
                // - 72) * 0.8 = 1478 px tall and 1478 / 1.7 = 869 px wide after truncation.
                int needImageHeight = (int) ((heightPixels -  rect.top) * 0.8);
                int needImageWidth = (int) (needImageHeight / 1.7);
                LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(needImageWidth, needImageHeight, Gravity.CENTER);
                container.setLayoutParams(lp);
            } else {
                // Landscape sizes only the image, at 88%: with 1080 px height and a 72 px top, 887
                // px tall and 521 px wide, plus 8 px margins on every side.
                int needImageHeight = (int) ((heightPixels - rect.top) * 0.88);
                int needImageWidth = (int) (needImageHeight / 1.7);
                ImageView adImageView = (ImageView) layout.findViewById(R.id.image);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(needImageWidth, needImageHeight);
                lp.setMargins(8, 8, 8, 8);
                adImageView.setLayoutParams(lp);
            }
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAdPopupWindow != null) {
                        mAdPopupWindow.dismiss();
                    }
                }
            });
            // The listener is notified first. Nulling the window makes the next show build a fresh
            // one, and the endless button animation ends with it.
            mAdPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (mAdListener != null) {
                        mAdListener.onAdDismiss();
                    }
                    if (mButtonAnimator != null) {
                        mButtonAnimator.cancel();
                        mButtonAnimator = null;
                    }
                    if (mAdPopupWindow != null) {
                        mAdPopupWindow = null;
                    }
                }
            });
            // Outside touches are turned off and the window takes focus; update applies these
            // settings to the window.
            mAdPopupWindow.setTouchable(true);
            mAdPopupWindow.setFocusable(true);
            mAdPopupWindow.setOutsideTouchable(false);
            mAdPopupWindow.update();
        }
    }

    /**
     * close the offer show window
     */
    public void close() {
        if (mAdPopupWindow != null && mAdPopupWindow.isShowing()) {
            mAdPopupWindow.dismiss();
        }
        mAdPopupWindow = null;
    }

    /**
     * destory ,clear refrence
     */
    public void destory() {
        if (mAdPopupWindow != null) {
            mAdPopupWindow.dismiss();
            mAdPopupWindow = null;
        }
        mContext = null;
        mAdListener = null;
    }

    /**
     * Callback on show, show failure or dismiss.
     */
    public interface MainInterstitialAdListener {
        void onAdShow();

        void onAdShowFail();

        void onAdDismiss();
    }
}
