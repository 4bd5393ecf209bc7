/*
 * Shows a game's exit-confirmation popup that can carry one native ad, and keeps a local list of
 * preloaded ads fed by a per-pid list request from the shared DuNativeAdsCache. The constructor
 * starts a fill. load() asks the request for a list, and the arrival listener keeps ads with a
 * cover image in mNativeAdCaches, preloads their images and reports loaded or no-fill. show()
 * builds the popup once and prefers a game offer when the exit-interval limit is reached, else it
 * takes the oldest cached ad. It binds that ad to the media view and reloads when the cache runs
 * dry. Buttons dismiss, report stats and call the listener; destory() releases the pool entry and
 * the activity.
 */
package com.duapps.ad;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.base.imageloader.ImageLoadingListener;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.games.AdIntervalManager;
import com.duapps.ad.games.AnimationUtil;
import com.duapps.ad.games.GameOffersManager;
import com.duapps.ad.interstitial.AdPopupWindow;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.cache.DuNativeAdsCache;
import com.duapps.ad.list.cache.INativeListRequest;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 退出窗口广告
 */
public class ExitSceneAd {
    private static final String TAG = "ExitSceneAd";
    /**
     * List size for the two-argument constructor; it is static and non-final, so every instance
     * shares the current value.
     */
    private static int CACHE_SIZE = 5;
    private Activity mContext;
    private View mExitBtnView;
    private View mCloseBtnView;
    private View mCancelBtnView;
    private View mEnterMoreGamesView;
    private ExitSceneAdListener mAdListener;
    private AdPopupWindow mAdPopupWindow;
    private ObjectAnimator mMoreGamesAnimator;
    private INativeListRequest mNativeListRequest;
    /**
     * Ads received and not yet shown; iteration, add and remove run under synchronized blocks on
     * this list, and entries are taken from the front so ads show in arrival order.
     */
    private List<NativeAd> mNativeAdCaches;
    /**
     * Ad chosen for the next show, from a game offer or the cache; registerView clears it after
     * binding.
     */
    private NativeAd mLoadedDuNativeAd;
    /**
     * The value -1 means no custom image was set, and R.drawable.ad_image_bg is used.
     */
    private int mDefaultImageResouceId = -1;//默认资源ID
    /**
     * True from load() issuing a request until a list arrives or a non-retried error ends it;
     * while true, further load() calls return early.
     */
    private boolean mIsLoading = false;//是否在加载广告
    /**
     * Grants one retry on timeout per load(): load() sets it to true, and sending the retry clears
     * it.
     */
    private boolean mCanRetryLoad = true;//是否可以重新加载广告
    /**
     * Set in show() when the ad came from GameOffersManager; such shows are left out of the
     * exit-ad impression count.
     */
    private boolean mIsGameOffer = false;//是否是游戏内推
    /**
     * Placement ID, used as the cache-pool key, in stats reports and as "sid" in reported events.
     */
    private int mPid;
    private DuNativeAdsCache mCachePool;


    /**
     * Load-path callbacks are onAdLoaded and onAdFail; show and dismissal fire onAdPresent and
     * onAdDismissed; ad clicks fire onAdClicked. The Exit, Cancel and More Games buttons fire
     * onExit, onCancel and onEnterMoreGames, and the close button fires none of these three.
     */
    public interface ExitSceneAdListener {
        /**
         * 当广告加载失败时调用
         */
        void onAdFail(int errorCode);

        /**
         * 当加载广告成功时调用
         */
        void onAdLoaded();

        /**
         * 当广告窗口消失时调用
         */
        void onAdDismissed();

        /**
         * 当广告窗口弹出时调用
         */
        void onAdPresent();

        /**
         * 当广告被点击时调用
         */
        void onAdClicked();

        /**
         * 退出游戏回调接口
         */
        void onExit();

        /**
         * 进入游戏内推页面
         * **/
        void onEnterMoreGames();

        /**
         * 当不退出游戏回调接口
         */
        void onCancel();
    }

    /**
     * 构造函数
     *
     * @param size     缓存列表的大小
     */
    public ExitSceneAd(Activity activity, int pid, int size) {
        this.mNativeAdCaches = new ArrayList<NativeAd>();
        mContext = activity;
        mPid = pid;
        mCachePool = DuNativeAdsCache.getInstance(activity.getApplicationContext());
        mNativeListRequest = mCachePool.getCachePool(pid, size);
        // The arrival listener is attached before fill() runs, so any list that fill delivers
        // reaches mNativeAdCaches.
        mNativeListRequest.setListener(mAdListArrivalListener);
        fill();
    }

    public ExitSceneAd(Activity activity, int pid) {
        // Uses CACHE_SIZE, which starts at 5, as the list size.
        this(activity, pid, CACHE_SIZE);
    }

    /**
     * 填充广告请求列表
     */
    public void fill() {
        // Only asks the pool request to fill; it doesn't touch the local list or the loading
        // flags.
        if (mNativeListRequest != null) {
            mNativeListRequest.fillList();
        }
    }

    /**
     * 从缓存列表中移除空的或过期的广告
     */
    private void removeInvalidAd() {
        // Runs under the list lock and removes through the iterator so entries can be dropped
        // mid-walk; null entries and ads whose isValid() is false both go.
        synchronized (mNativeAdCaches) {
            Iterator<NativeAd> iterator = mNativeAdCaches.iterator();
            while (iterator.hasNext()) {
                NativeAd nativeAd = iterator.next();
                if (nativeAd == null || !nativeAd.isValid()) {
                    LogHelper.d(TAG, "ad is inValid, remove ad");
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 请求广告库存
     */
    public void load() {
        LogHelper.d(TAG, "laod ad");
        // Purging first makes a cache holding only expired ads count as empty, so a real request
        // goes out; a non-empty cache reports onAdLoaded at once with no request.
        removeInvalidAd();
        if (!mNativeAdCaches.isEmpty()) {//广告缓存不为空，返回加载成功
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            return;
        }
        // A second load() while a request is in flight returns without a callback; the caller gets
        // the first request's outcome.
        if (mIsLoading) {//正在加载中，过滤重复请求
            LogHelper.d(TAG, "ad is loading");
            return;
        }
        mNativeAdCaches.clear();
        mIsLoading = true;
        // Each new load gets its single timeout retry back.
        mCanRetryLoad = true;
        mNativeListRequest.loadList();
    }

    /**
     * 获取缓存列表中的广告对象
     */
    private NativeAd getCacheNativeAd() {
        // Purges, then takes the oldest entry under the lock; null when nothing valid is cached,
        // and show() still opens the popup in that case.
        removeInvalidAd();
        synchronized (mNativeAdCaches) {
            NativeAd duNativeAd = null;
            if (!mNativeAdCaches.isEmpty()) {
                duNativeAd = mNativeAdCaches.remove(0);
            }
            return duNativeAd;
        }
    }

    /**
     * 更新Context
     */
    public void updateContext(Activity mContext) {
        // Only the field changes; a popup already built keeps the views and top padding it got
        // from the activity it was created with.
        this.mContext = mContext;
    }

    /**
     * 显示退出窗口广告。
     *
     * @return 如果显示成功返回true，如果失败则返回false.
     */
    public boolean show() {
        // A missing or finishing activity can't host the popup, so any open window is closed and
        // false is returned with no listener callback.
        if (mContext == null || mContext.isFinishing()) {
            close();
            return false;
        }
        try {
            // The popup is built only when none exists, so a window kept from an earlier show is
            // reused.
            initPopupWindow();
            // Reset every time so that an earlier game offer doesn't keep later cached ads out of
            // the impression count.
            mIsGameOffer = false;
            // When the limit is reached and GameOffersManager has an offer, the offer takes the
            // place of any pending ad and the exit-ad impression count is reset.
            if (AdIntervalManager.isExitAdIntervalLimit(mContext)) {//间隔时间到,如果有游戏内广告要优先展示游戏广告
                LogHelper.d(TAG, "limit ad show");
                NativeAd gameOfferItem = GameOffersManager.getInstance().getOffer();
                if (gameOfferItem != null) {
                    LogHelper.d(TAG, "get game offer success");
                    mIsGameOffer = true;
                    mLoadedDuNativeAd = gameOfferItem;
                    AdIntervalManager.resetExitAdImpCount(mContext);//游戏内推成功展示，计数清零
                }
            }
            // Falls back to the oldest valid cached ad; the result may still be null.
            if (mLoadedDuNativeAd == null) {
                mLoadedDuNativeAd = getCacheNativeAd();

            }
            // With no ad the popup is still shown and onAdPresent still fires.
            if (mLoadedDuNativeAd != null) {//广告不空时，处理广告视图注册
                registerView(mLoadedDuNativeAd);
                if (!mIsGameOffer) {//游戏内推不需要记录
                    AdIntervalManager.recordExitAdImpCount(mContext);
                }
            }
            mAdPopupWindow.show();
            if (mAdListener != null) {
                mAdListener.onAdPresent();
            }
            // Refills once the last cached ad is used so the next show() has stock; load() itself
            // skips if a request is already running.
            if (mNativeAdCaches.isEmpty()) {//如果缓存的广告为空，请求新的广告
                LogHelper.d(TAG, "ad cache is empty ,preload ad");
                load();

            }

        } catch (Exception e) {
            // Any exception while building or showing counts as a failed show: false is returned
            // and the listener gets the no-fill code.
            LogHelper.d(TAG, "show ad with exception! e.getMessage : " + e.getMessage());
            if (mAdListener != null) {
                // The same no-fill code is used when a loaded list yields no usable ad.
                mAdListener.onAdFail(AdError.NO_FILL_ERROR_CODE);
            }
            return false;
        }
        return true;
    }

    /**
     * 设置广告图片的默认背景
     *
     * @param imgResId R.drawble.***
     */
    public void setDefaultImageResourceId(int imgResId) {
        // Read when each ad is registered, so a new ID takes effect from the next show().
        mDefaultImageResouceId = imgResId;
    }


    /**
     * 注册广告视图并加载广告图片
     */
    private void registerView(NativeAd nativeAd) {
        // Returns early when the activity is gone or no ad was chosen, and mLoadedDuNativeAd is
        // then left as it is.
        if (mContext == null || mContext.isFinishing() || nativeAd == null) {
            return;
        }
        LogHelper.d(TAG, "registerView...ad.getImageUrl() : " + nativeAd.getAdCoverImageUrl());
        ViewGroup contentView = (ViewGroup) mAdPopupWindow.getContentView();
        final ImageView image = (ImageView) contentView.findViewById(R.id.image);
        final ViewGroup mediaLayout = (ViewGroup) contentView.findViewById(R.id.media_layout);
        ImageView adCornerImage = (ImageView) contentView.findViewById(R.id.ad_corner_image);
        adCornerImage.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        // The default background stays visible until the cover image arrives.
        setDefaultImage(image);
        ImageDownloader.getInstance().download(nativeAd.getAdCoverImageUrl(), image, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String resourceUri, View view) {
            }

            @Override
            public void onLoadingFailed(String resourceUri, View view, int reason) {
                LogHelper.d(TAG, "onLoadingFailed, download image fail");
                // A failed download hides the whole media area instead of leaving an empty frame.
                if (mediaLayout != null) {
                    mediaLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onLoadingComplete(String resourceUri, View view, Bitmap bitmap) {
                // An image that arrives after destory() has no window left to size.
                if (mContext == null) {
                    return;
                }
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // In landscape the width is a third of the screen for wide images and screen/3.6
                // otherwise, and the height follows the image ratio; on a 1920-pixel-wide screen a
                // 1200x600 image (ratio 2) gets 640x320.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    int width;
                    if (imageRatio > 1) {
                        width = (int) (screenWidth / 3.0F);
                    } else {
                        width = (int) (screenWidth / 3.6F);
                    }
                    int heigth = (int) (width / imageRatio);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heigth);
                    // Margins are given in pixels, not density-independent units.
                    params.setMargins(8, 8, 8, 8);
                    image.setLayoutParams(params);
                } else {
                    // In portrait the width is 68% of the screen, or 80% for wide images; a
                    // 1080-pixel screen and a 600x400 image (ratio 1.5) give 864x576.
                    int width = (int) (screenWidth * 0.68);//图片宽度
                    float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    if (imageRatio > 1) {
                        width = (int) (screenWidth * 0.8);
                    }
                    int heigth = (int) (width / imageRatio);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heigth);
                    params.setMargins(8, 8, 8, 8);
                    image.setLayoutParams(params);
                }
                if (mediaLayout != null) {
                    // The media area is revealed only after the image has been sized.
                    mediaLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String resourceUri, View view) {
            }
        });
        // Tags the impression as the exit scene and binds the ad to the media layout, so clicks on
        // that area go to the ad.
        nativeAd.setImpressionType("exit_scene");
        nativeAd.registerViewForInteraction(mediaLayout);
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {

            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                // Only clicks are forwarded; the ad's load and error callbacks are ignored here.
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }

        });
        // Cleared so the next show() picks a fresh ad instead of binding this one again.
        mLoadedDuNativeAd = null;
    }

    /**
     * 设置默认显示图片资源
     */
    private void setDefaultImage(ImageView ivAd) {
        // Any failure to apply the resource, such as a custom ID that doesn't exist, is swallowed
        // and the view keeps its current background.
        try {
            if (mDefaultImageResouceId != -1) {
                ivAd.setBackgroundResource(mDefaultImageResouceId);
            } else {
                ivAd.setBackgroundResource(R.drawable.ad_image_bg);
            }

        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        // Built once per window lifetime; the dismiss listener and close() null the field so the
        // next show() builds a new popup.
        if (mAdPopupWindow == null) {
            mAdPopupWindow = new AdPopupWindow(mContext, R.layout.exit_scene_ad);
            ViewGroup contentView = (ViewGroup) mAdPopupWindow.getContentView();
            mCloseBtnView = contentView.findViewById(R.id.exit_close);
            mExitBtnView = contentView.findViewById(R.id.exit);
            mCancelBtnView = contentView.findViewById(R.id.cancel);
            mEnterMoreGamesView = contentView.findViewById(R.id.more_games);
            Rect rectangle = new Rect();
            Window window = mContext.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // Top padding equals the top of the activity's visible display frame, so the content
            // begins below that inset.
            contentView.setPadding(0, rectangle.top, 0, 0);
            View view = contentView.findViewById(R.id.media_layout);
            // Visibility at build time depends on whether an ad is already pending;
            // onLoadingComplete makes the area visible once an image is sized.
            if (mLoadedDuNativeAd == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            initButton();
            // Each dismissal reports onAdDismissed, stops the More Games animation and drops the
            // window reference.
            mAdPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mAdListener != null) {
                        mAdListener.onAdDismissed();
                    }
                    if (mMoreGamesAnimator != null) {
                        mMoreGamesAnimator.cancel();
                        mMoreGamesAnimator = null;
                    }
                    if (mAdPopupWindow != null) {
                        mAdPopupWindow = null;
                    }

                }
            });
            mAdPopupWindow.setTouchable(true);
            mAdPopupWindow.setFocusable(true);
            mAdPopupWindow.setOutsideTouchable(false);
            // Applies the touch and focus settings made just before to the window.
            mAdPopupWindow.update();
        }

    }

    /**
     * 绑定窗口中各按钮的点击事件
     */
    private void initButton() {
        // The close button only dismisses and reports, so the listener sees onAdDismissed alone
        // and no exit or cancel decision.
        mCloseBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdPopupWindow != null) {
                    mAdPopupWindow.dismiss();
                }
                // Each button reports its event name twice: to ToolStatsHelper with the pid, and
                // to DuAdNetwork through reportIPLEvent.
                ToolStatsHelper.reportExitAdEvent(mContext, "game_exit_close", mPid);
                reportIPLEvent("game_exit_close");
            }
        });

        mExitBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdPopupWindow != null) {
                    mAdPopupWindow.dismiss();
                }
                if (mAdListener != null) {
                    mAdListener.onExit();
                }
                ToolStatsHelper.reportExitAdEvent(mContext, "game_exit_yes", mPid);
                reportIPLEvent("game_exit_yes");
            }
        });
        mCancelBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdPopupWindow != null) {
                    mAdPopupWindow.dismiss();
                }
                if (mAdListener != null) {
                    mAdListener.onCancel();
                }
                ToolStatsHelper.reportExitAdEvent(mContext, "game_exit_cancel", mPid);
                reportIPLEvent("game_exit_cancel");
            }
        });
        mEnterMoreGamesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdPopupWindow != null) {
                    mAdPopupWindow.dismiss();
                }
                if (mAdListener != null) {
                    mAdListener.onEnterMoreGames();
                }
                ToolStatsHelper.reportExitAdEvent(mContext, "game_exit_more_games", mPid);
                reportIPLEvent("game_exit_more_games");
            }
        });
        // The tada animation runs only on API level 14 and later; its reference is kept so the
        // dismiss listener can cancel it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ObjectAnimator objectAnimator = AnimationUtil.tada(mEnterMoreGamesView, 0.5f);
            // The animation repeats until its window is dismissed.
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.start();
            mMoreGamesAnimator = objectAnimator;
        }
    }

    /**
     * 关闭广告
     */
    public void close() {
        // Dismisses only a showing window, but always drops the reference so the next show()
        // rebuilds the popup.
        if (mAdPopupWindow != null && mAdPopupWindow.isShowing()) {
            mAdPopupWindow.dismiss();
        }
        mAdPopupWindow = null;

    }

    /**
     * 退出程序完后，关闭并释放退出窗口广告的资源
     */
    public void destory() {
        // Releases this pid's entry in the shared pool before dismissing the popup.
        mCachePool.destroy(mPid);
        if (mAdPopupWindow != null) {
            mAdPopupWindow.dismiss();
            mAdPopupWindow = null;
        }
        // With mContext null, later show() calls close any window and return false.
        mContext = null;
    }

    /**
     * 为退出广告设置监听器
     */
    public void setAdListener(ExitSceneAdListener listener) {
        // Set this before load() or show(); callbacks fired while it is null are not delivered.
        mAdListener = listener;
    }

    /**
     * 列表数据加载监听
     */
    AdListArrivalListener mAdListArrivalListener = new AdListArrivalListener() {
        @Override
        public void onAdLoaded(List<NativeAd> ads) {
            LogHelper.d(TAG, "onAdLoaded");
            // Clears the loading flag first, so a load() from inside a listener callback can issue
            // a new request.
            mIsLoading = false;
            for (NativeAd ad : ads) {
                // Only ads with a non-empty cover image URL are kept, each added under the lock,
                // and their images are preloaded; ads already cached stay, so the list can grow
                // past one batch.
                if (ad != null && !TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
                    synchronized (mNativeAdCaches) {//加锁确保线程安全
                        mNativeAdCaches.add(ad);
                    }
                    LogHelper.d(TAG, "preload ad image url:" + ad.getAdCoverImageUrl());
                    ImageDownloader.getInstance().preloadImage(ad.getAdCoverImageUrl());//预加载图片
                }
            }
            //每次填充之后,需要清除填充缓存
            mNativeListRequest.clearCache();
            if (mAdListener != null) {
                // The result reflects the whole cache, not just this batch: a batch with no usable
                // ads still reports onAdLoaded if older ads remain.
                if (!mNativeAdCaches.isEmpty()) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFail(AdError.NO_FILL_ERROR_CODE);
                }
            }
        }


        @Override
        public void onAdError(AdError adError) {
            LogHelper.d(TAG, "onAdError error info:" + adError.getErrorMessage());
            // Only a timeout with a retry left sends a second loadList(), and mIsLoading stays
            // true meanwhile; a second timeout or any other error ends loading and passes the
            // error code on.
            if (adError == AdError.TIME_OUT_ERROR && mCanRetryLoad) {//超时错误统一重试一次
                LogHelper.d(TAG, "TIME_OUT_ERROR to retry");
                mNativeListRequest.loadList();
                mCanRetryLoad = false;
            } else {//加载失败
                mIsLoading = false;
                LogHelper.d(TAG, adError.getErrorMessage());
                if (mAdListener != null) {
                    mAdListener.onAdFail(adError.getErrorCode());
                }
            }
        }
    };

    /**
     * Sends the event name with the pid under "sid" through DuAdNetwork.
     */
    private void reportIPLEvent(String type) {
        Bundle bundle = new Bundle();
        bundle.putInt("sid", mPid);
        DuAdNetwork.reportEvent(type, bundle);
    }
}
