/*
 * Header carousel for the offer wall that holds at most FULL_SIZE download ads plus native ads in
 * a looping ViewPager, with dot indicators and automatic paging. setData, addData and their native
 * variants move items out of the caller's list into the inherited mData. refresh then hands mData
 * to MyPagerAdapter, which builds one view per item. The looping comes from reporting 2 ×
 * CENTER_INTEGER pages and reducing each position modulo the real item count. A Handler drives the
 * auto-advance; a touch suspends it, and lifting the finger restarts the delay.
 */
package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.DuAdMediaView;
import com.duapps.ad.R;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.NativeAdFBWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.ToolDataWrapper;
import com.duapps.ad.stats.ToolStatsHelper;
import com.facebook.ads.AdChoicesView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * offerwall主题图
 *
 */
public class TopicBannerView extends IToolView {

    /**
     * Cap on the download-ad wrappers the banner holds; isFull and addData count only
     * NativeAdDLWrapper items against it.
     */
    public static final int FULL_SIZE = 1;
    /**
     * Number of items that each setNativeData or addNativeData call moves in.
     */
    private static final int NATIVE_SIZE = 1;
    private static final String TAG = "TopicBannerView";
    private MyPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Virtual ViewPager position of the page on show, written by onPageSelected and read by the
     * adapter's click and refresh code.
     */
    int mCurrentPosition = 0;
    private static final int MSG_SHOW_NOW = 0;
    private static final int MSG_SHOW_DELAY = 1;
    /**
     * Milliseconds between auto-advance steps.
     */
    private static final int DURATIONS = 5000;

    /**
     * isRun and isDown together decide whether mHandler schedules another step.
     */
    private boolean isRun = true;
    private boolean isDown = false;

    public TopicBannerView(Context context) {
        super(context);
    }
    private int currentPos = 0;//记录话题图样式下，在offerwall中的位置

    @Override
    public void setPosOffset(int pos) {
        super.setPosOffset(pos);
        currentPos = pos;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down cancels every pending step; up or cancel restarts the cycle through MSG_SHOW_DELAY,
        // so the next page comes DURATIONS after release; move keeps both flags cleared.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isRun = false;
            isDown = true;
            mHandler.removeCallbacksAndMessages(null);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isRun = true;
            isDown = false;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(MSG_SHOW_DELAY);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            isRun = false;
            isDown = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        mHandler.sendEmptyMessageAtTime(MSG_SHOW_DELAY, DURATIONS);
    }

    @Override
    public void onPause() {
        // Drops all pending steps so that the carousel stays still while paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IToolView createView() {
        if (mData.size() == 0) {
            throw new IllegalArgumentException("The data empty, you should call <setData> before <createView>.");
        }
        // Inflates into this view itself, so the IToolView returned is this instance.
        LayoutInflater.from(mContext).inflate(R.layout.duapps_ad_offer_wall_topic_banner, this);
        mAdapter = new MyPagerAdapter(mContext);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mIndicator = (LinearLayout) findViewById(R.id.indicator);
        // refresh builds the pages only if a setData-family call left needRefresh set; mAdapter
        // exists only from here on, so createView must come before refresh.
        refresh();
        return this;
    }

    @Override
    public List<NativeAd> setData(List<NativeAd> data) {
        if (data == null || data.size() == 0) {
            throw new IllegalArgumentException("You should not pass empty data to this method.");
        }
        needRefresh = true;
        mData.clear();
        // Positions restart at posOffset and each ad taken gets the next one, e.g. posOffset 5
        // gives the ad pos 5 and leaves currentPos at 6 for addData.
        currentPos = posOffset;
        int adSize = FULL_SIZE;
        // Takes at most FULL_SIZE items and removes each from the caller's list, so the list
        // returned holds only what the banner did not use. Each item taken is cast to
        // NativeAdDLWrapper, so a different type throws ClassCastException.
        for (Iterator<NativeAd> it = data.iterator(); it.hasNext() && adSize > 0; adSize--) {
            NativeAd nativeAd = it.next();//DLad
            NativeAdDLWrapper adDLWrapper = (NativeAdDLWrapper) nativeAd;
            adDLWrapper.getAdData().pos = currentPos;
            //使用统一pos上报图标位置
            ToolStatsHelper.reportShow(mContext, new ToolDataWrapper(adDLWrapper.getAdData()), currentPos);
            mData.add(nativeAd);
            it.remove();
            currentPos++;
        }
        return data;
    }

    @Override
    public boolean isFull() {
        // Counts only download-ad wrappers, so native items never fill the banner.
        int twoSlotAdSize = 0;
        for (NativeAd cacheAd: mData) {
            if (cacheAd instanceof NativeAdDLWrapper) {
                twoSlotAdSize++;
            }
        }
        return (FULL_SIZE <= twoSlotAdSize);
    }

    public void setNativeData(List<NativeAd> data) {//NativeAd:fb/als
        if (data == null || data.size() == 0) {
            throw new IllegalArgumentException("You should not pass empty data to this method.");
        }
        needRefresh = true;
        // Clears every current item, download ads included, before taking the native ad.
        mData.clear();
        int adSize = NATIVE_SIZE;//1
        for (Iterator<NativeAd> it = data.iterator(); it.hasNext() && adSize > 0; adSize--) {
            NativeAd nativeAd = it.next();
            // Inserted at index 0 so that the native ad becomes the first page.
            mData.add(0, nativeAd);
            it.remove();
        }
    }

    @Override
    public void refresh() {
        // Rebuilds the pages only after data has changed, then restarts the auto-advance cycle
        // from MSG_SHOW_DELAY.
        if (needRefresh) {
            needRefresh = false;
            mAdapter.setData(mData);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageAtTime(MSG_SHOW_DELAY, DURATIONS);
        }
    }

    @Override
    public List<NativeAd> addData(List<NativeAd> data) {
        if (!isFull()) {
            needRefresh = true;
            int twoSlotAdSize = 0;
            for (NativeAd ad: mData) {
                if (ad instanceof NativeAdDLWrapper) {
                    twoSlotAdSize++;
                }
            }
            // Tops up to FULL_SIZE, e.g. with no download ad held yet, one item is taken; with one
            // already held, isFull skips this block.
            int adSize = FULL_SIZE - twoSlotAdSize;
            for (Iterator<NativeAd> it = data.iterator(); it.hasNext() && adSize > 0; adSize--) {
                NativeAd nativeAd = it.next();
                NativeAdDLWrapper adDLWrapper = (NativeAdDLWrapper) nativeAd;
                adDLWrapper.getAdData().pos = currentPos;
                ToolStatsHelper.reportShow(mContext, new ToolDataWrapper(adDLWrapper.getAdData()), currentPos);
                mData.add(nativeAd);
                it.remove();
                currentPos++;
            }
        }
        // Returns the caller's list with the taken items removed, or untouched when the banner is
        // full.
        return data;
    }

    public void addNativeData(List<NativeAd> data) {
        needRefresh = true;
        int adSize = NATIVE_SIZE;//1
        // Unlike setNativeData, this keeps the existing items and pushes the new native ad in
        // front.
        for (Iterator<NativeAd> it = data.iterator(); it.hasNext() && adSize > 0; adSize--) {
            NativeAd nativeAd = it.next();
            mData.add(0, nativeAd);
            it.remove();
        }
    }

    /**
     * Owns one prebuilt view per item in viewList; destroyItem leaves views in place, and
     * instantiateItem moves them between containers as positions map onto the same item.
     */
    class MyPagerAdapter extends PagerAdapter implements View.OnClickListener { // 类似于listview的BaseAdapter
        private List<NativeAd> mAdapterData = new ArrayList<>();
        private List<View> viewList = new ArrayList<>();
        private Context mContext;
        public static final int CENTER_INTEGER = 1000 * 1;//为了setCurrentItem的时候不至于越界

        public MyPagerAdapter(Context context) {
            mContext = context;
        }

        private void initViews() {
            // Builds every page up front when data is set, not on each instantiateItem call.
            for (NativeAd item: mAdapterData) {
                View convertView = LayoutInflater.from(mContext).inflate(R.layout.duapps_ad_offer_wall_topic_banner_item, null);
                TextView bannerTitle = (TextView) convertView.findViewById(R.id.banner_title);
                TextView bannerDesc = (TextView) convertView.findViewById(R.id.banner_desc);
                TextView bannerBtn = (TextView) convertView.findViewById(R.id.banner_btn);
                TextView bannerBtnPoint = (TextView) convertView.findViewById(R.id.banner_btn_point);
                ImageView bannerBtnPointUnit = (ImageView) convertView.findViewById(R.id.banner_btn_point_unit);
                bannerTitle.setText(item.getAdTitle());
                bannerDesc.setText(item.getAdBody());
                OfferWallIncentiveConfig.setAdCallToAction(bannerBtn, item.getAdCallToAction());
                OfferWallIncentiveConfig.showPointIfIncentive(bannerBtnPoint, bannerBtnPointUnit, item);
                ImageView bannerIcon = (ImageView) convertView.findViewById(R.id.banner_icon);
                ImageView bannerCoverImg = (ImageView) convertView.findViewById(R.id.banner_img);
                DuAdMediaView duAdMediaView = (DuAdMediaView) convertView.findViewById(R.id.media_view);
                boolean isFacebook = Utils.isFacebookAvailable() && item instanceof NativeAdFBWrapper;
                bannerIcon.setBackgroundResource(R.drawable.ad_icon_bg);
                ImageDownloader.getInstance().download(item.getAdIconUrl(), bannerIcon);
                // When the Facebook library is available, its ads play through the media view, the
                // item registers the whole view for its own clicks, and an AdChoices view is
                // added; other ads show the cover image and route clicks to onClick.
                if (isFacebook) {
                    bannerCoverImg.setVisibility(View.GONE);
                    duAdMediaView.setVisibility(View.VISIBLE);
                    //加载
                    duAdMediaView.setAutoPlay(true);
                    duAdMediaView.setNativeAd(item);
                    item.registerViewForInteraction(convertView);
                    com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) item.getOrgAdData();
                    AdChoicesView adChoicesView = new AdChoicesView(mContext, (nativeAd), true);
                    ((LinearLayout) convertView.findViewById(R.id.banner_fb_adchoices_view)).addView(adChoicesView);
                } else {//不支持FB，用原有的als。
                    bannerCoverImg.setVisibility(View.VISIBLE);
                    duAdMediaView.setVisibility(View.GONE);
                    bannerCoverImg.setBackgroundResource(R.drawable.ad_image_bg);
                    ImageDownloader.getInstance().download(item.getAdCoverImageUrl(), bannerCoverImg);
                    ((LinearLayout) convertView.findViewById(R.id.banner_fb_adchoices_view)).removeAllViews();
                    //还原fb的属性
                    convertView.setOnClickListener(this);
                }
                viewList.add(convertView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Several virtual positions share one item, e.g. with 3 items, positions 999 and 1002
            // both give index 0.
            int realPosition = position % getRealSize();//swipe避免数组越界
            View view = viewList.get(realPosition);
            ViewParent vp = view.getParent();
            // The shared view may still sit in a container from another position, and addView
            // throws IllegalStateException for a view that has a parent, so the view is detached
            // first.
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setData(List<NativeAd> data) {
            mAdapterData = data;
            viewList.clear();//仅保留最后一次
            initViews();
            notifyDataSetChanged();
        }

        /**
         * 刷新数据
         */
        @Override
        public void notifyDataSetChanged() { //刷新数据
            super.notifyDataSetChanged();
            //注意顺序，需要先刷新数据，再建议indicator否则getRealSize不准确
            mIndicator.removeAllViews();
            // Dots are drawn only for two or more items, so a single page shows none.
            int realSize = mAdapterData.size();
            if (realSize > 1) {
                for (int i = 0; i < realSize; i++) {
                    View.inflate(mContext, R.layout.duapps_ad_offer_wall_topic_banner_indicator, mIndicator);
                }
            }
            if (mCurrentPosition == 0) {//刚开始第一次
                // Starts near the middle of the virtual range, on a multiple of the real size, so
                // the first item shows with room to swipe both ways, e.g. 3 items: 1000 - 1 = 999,
                // and 999 % 3 = 0. With one item, getCount is 1 and ViewPager clamps the target to
                // 0.
                mViewPager.setCurrentItem(CENTER_INTEGER - CENTER_INTEGER % realSize);
            } else {
                mViewPager.setCurrentItem(mCurrentPosition);
                // The same item selected again fires no page change, so the new dots are marked
                // here.
                mPageChangeListener.onPageSelected(mCurrentPosition);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the tracked virtual position, which getItem reduces modulo the item count.
            NativeAd item = getItem(mCurrentPosition);
            handleClick(item);
        }

        public int getRealSize() {
            return mAdapterData.size();
        }

        @Override
        public int getCount() {
            int realSize = getRealSize();
            // Two or more items give 2 × CENTER_INTEGER = 2000 virtual pages for looping; one item
            // or none gives the plain size.
            return realSize > 1 ? CENTER_INTEGER * 2 : realSize;
        }

        public NativeAd getItem(int position) {
            return mAdapterData.size() == 0 ? null : mAdapterData.get(position % mAdapterData.size());
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the virtual position and marks the dot at its index modulo the item count;
            // with one item no dots exist, so the loop does nothing.
            mCurrentPosition = position;
            int realPosition = position % mAdapter.getRealSize();
            int count = mIndicator.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mIndicator.getChildAt(i);
                if (i == realPosition) {
                    v.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_selected);
                } else {
                    v.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing this message type first keeps at most one pending message of each kind.
            removeMessages(msg.what);
            if (msg.what == MSG_SHOW_NOW) {
                // Advances one virtual page with animation, then schedules the next step only
                // while no touch is in progress.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                if (isRun && !isDown) {
                    sendEmptyMessageDelayed(MSG_SHOW_NOW, DURATIONS);
                }
            } else if (msg.what == MSG_SHOW_DELAY) {
                // MSG_SHOW_DELAY only schedules the first step DURATIONS later, without moving the
                // page.
                if (isRun && !isDown) {
                    sendEmptyMessageDelayed(MSG_SHOW_NOW, DURATIONS);
                }
            }
        }
    };
}
