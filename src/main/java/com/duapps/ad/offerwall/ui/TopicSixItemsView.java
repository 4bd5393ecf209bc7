/*
 * Shows up to six ads as tiles, each with an icon, title, call-to-action button and incentive
 * points, with icons sized so that three fit across the screen. setData or addData move ads from
 * the caller's list into mData, stamp each with a running position from posOffset, report a show
 * event for it and set needRefresh. createView must come after mData is filled; it inflates the
 * layout into this view and calls refresh, which binds the tiles only while needRefresh is set.
 * onClick sends a tapped tile's ad to handleClick.
 */
package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.stats.ToolDataWrapper;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.Iterator;
import java.util.List;

public class TopicSixItemsView extends IToolView implements View.OnClickListener {

    private static final String TAG = TopicSixItemsView.class.getSimpleName();
    /**
     * Capacity of the view: setData takes at most six ads, addData takes only what fits, and
     * isFull compares mData.size() against it.
     */
    public static final int FULL_SIZE = 6;

    /**
     * Position stamped on the next ad taken. setPosOffset and setData set it to the offset.
     */
    private int currentPos = 1;

    public TopicSixItemsView(Context context) {
        super(context);
    }

    @Override
    public void setPosOffset(int posoffset) {
        // posOffset must be updated through super before currentPos is reset, because setData and
        // addData both number from posOffset.
        super.setPosOffset(posoffset);
        this.currentPos = posoffset;
    }

    @Override
    public IToolView createView() {
        // Without ads there is nothing to bind, so setData or addData must have run first.
        if (mData.size() == 0) {
            throw new IllegalArgumentException("The data empty, you should call <setData> before <createView>.");
        }

        // Inflated with this view as the root and attached to it, which is how refresh's
        // findViewById calls reach the tiles.
        LayoutInflater.from(mContext).inflate(R.layout.duapps_ad_offer_wall_topic_6, this);

        // Does the first binding, since setData or addData left needRefresh set.
        refresh();

        return this;
    }

    @Override
    public List<NativeAd> setData(List<NativeAd> data) {
        // Null or empty input throws; addData checks neither.
        if (data == null || data.size() == 0) {
            throw new IllegalArgumentException("You should not pass empty data to this method.");
        }

        needRefresh = true;

        // Replaces the previous ads, so positions start again at the offset, as in addData.
        mData.clear();
        currentPos = posOffset;

        NativeAd nativeAd = null;
        Iterator<NativeAd> iterator = data.iterator();
        int maxPopCount = FULL_SIZE;
        // Takes at most six ads from the front. With posOffset 1 and eight ads, positions 1 to 6
        // are given, mData holds six, and two remain in the returned list.
        while (iterator.hasNext() && maxPopCount > 0) {
            nativeAd = iterator.next();
            ((NativeAdDLWrapper)nativeAd).getAdData().pos = currentPos;
            ToolStatsHelper.reportShow(mContext, new ToolDataWrapper(((NativeAdDLWrapper)nativeAd).getAdData()),
                    currentPos);
            mData.add(nativeAd);
            // Removing through the iterator shrinks the caller's list, which therefore must be
            // modifiable.
            iterator.remove();
            ++currentPos;
            --maxPopCount;
        }
        // The caller's own list comes back, holding only the ads that did not fit.
        return data;
    }

    @Override
    public void refresh() {
        // Without new ads since the last bind, no views are touched and no icons are downloaded
        // again.
        if (!needRefresh) {
            return;
        }

        needRefresh = false;

        // Lookups run on every refresh and results are used unchecked, so the layout from
        // createView must already be inflated.
        View item1View = findViewById(R.id.item1);
        ImageView item1IconIv = (ImageView) findViewById(R.id.item1_iv);
        TextView item1TitleTv = (TextView) findViewById(R.id.item1_tv);
        TextView item1BtnTv = (TextView) findViewById(R.id.item1_btn);
        TextView item1BtnPointTv = (TextView) findViewById(R.id.item1_btn_point);
        ImageView item1BtnPointIv = (ImageView) findViewById(R.id.item1_btn_point_unit);

        View item2View = findViewById(R.id.item2);
        ImageView item2IconIv = (ImageView) findViewById(R.id.item2_iv);
        TextView item2TitleTv = (TextView) findViewById(R.id.item2_tv);
        TextView item2BtnTv = (TextView) findViewById(R.id.item2_btn);
        TextView item2BtnPointTv = (TextView) findViewById(R.id.item2_btn_point);
        ImageView item2BtnPointIv = (ImageView) findViewById(R.id.item2_btn_point_unit);

        View item3View = findViewById(R.id.item3);
        ImageView item3IconIv = (ImageView) findViewById(R.id.item3_iv);
        TextView item3TitleTv = (TextView) findViewById(R.id.item3_tv);
        TextView item3BtnTv = (TextView) findViewById(R.id.item3_btn);
        TextView item3BtnPointTv = (TextView) findViewById(R.id.item3_btn_point);
        ImageView item3BtnPointIv = (ImageView) findViewById(R.id.item3_btn_point_unit);

        View item4View = findViewById(R.id.item4);
        ImageView item4IconIv = (ImageView) findViewById(R.id.item4_iv);
        TextView item4TitleTv = (TextView) findViewById(R.id.item4_tv);
        TextView item4BtnTv = (TextView) findViewById(R.id.item4_btn);
        TextView item4BtnPointTv = (TextView) findViewById(R.id.item4_btn_point);
        ImageView item4BtnPointIv = (ImageView) findViewById(R.id.item4_btn_point_unit);

        View item5View = findViewById(R.id.item5);
        ImageView item5IconIv = (ImageView) findViewById(R.id.item5_iv);
        TextView item5TitleTv = (TextView) findViewById(R.id.item5_tv);
        TextView item5BtnTv = (TextView) findViewById(R.id.item5_btn);
        TextView item5BtnPointTv = (TextView) findViewById(R.id.item5_btn_point);
        ImageView item5BtnPointIv = (ImageView) findViewById(R.id.item5_btn_point_unit);

        View item6View = findViewById(R.id.item6);
        ImageView item6IconIv = (ImageView) findViewById(R.id.item6_iv);
        TextView item6TitleTv = (TextView) findViewById(R.id.item6_tv);
        TextView item6BtnTv = (TextView) findViewById(R.id.item6_btn);
        TextView item6BtnPointTv = (TextView) findViewById(R.id.item6_btn_point);
        ImageView item6BtnPointIv = (ImageView) findViewById(R.id.item6_btn_point_unit);

        // Only filled slots are visible and clickable. Slots past mData.size() are hidden again,
        // as in the layout, so a refill with fewer ads leaves no stale slot to tap.
        if (mData.size() >= 1) {
            // The first slot has no else branch, so after a refresh with no ads it keeps whatever
            // state it had.
            item1View.setVisibility(VISIBLE);
            item1View.setOnClickListener(this);
            // Each icon is made square at the width computed in setImageViewSize, before its
            // download starts.
            setImageViewSize(item1IconIv);
            ImageDownloader.getInstance().download(mData.get(0).getAdIconUrl(), item1IconIv);
            item1TitleTv.setText(mData.get(0).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item1BtnTv, mData.get(0).getAdCallToAction());
            // OfferWallIncentiveConfig receives the whole ad and fills the points text and unit
            // icon.
            OfferWallIncentiveConfig.showPointIfIncentive(item1BtnPointTv, item1BtnPointIv, mData.get(0));
        }
        if (mData.size() >= 2) {
            item2View.setVisibility(VISIBLE);
            item2View.setOnClickListener(this);
            setImageViewSize(item2IconIv);
            ImageDownloader.getInstance().download(mData.get(1).getAdIconUrl(), item2IconIv);
            item2TitleTv.setText(mData.get(1).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item2BtnTv, mData.get(1).getAdCallToAction());
            OfferWallIncentiveConfig.showPointIfIncentive(item2BtnPointTv, item2BtnPointIv, mData.get(1));

        } else {
            // INVISIBLE hides the tile but keeps its space, so the filled tiles stay where they
            // are.
            item2View.setVisibility(INVISIBLE);
        }
        if (mData.size() >= 3) {
            item3View.setVisibility(VISIBLE);
            item3View.setOnClickListener(this);
            setImageViewSize(item3IconIv);
            ImageDownloader.getInstance().download(mData.get(2).getAdIconUrl(), item3IconIv);
            item3TitleTv.setText(mData.get(2).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item3BtnTv, mData.get(2).getAdCallToAction());
            OfferWallIncentiveConfig.showPointIfIncentive(item3BtnPointTv, item3BtnPointIv, mData.get(2));
        } else {
            item3View.setVisibility(INVISIBLE);
        }
        if (mData.size() >= 4) {
            item4View.setVisibility(VISIBLE);
            item4View.setOnClickListener(this);
            setImageViewSize(item4IconIv);
            ImageDownloader.getInstance().download(mData.get(3).getAdIconUrl(), item4IconIv);
            item4TitleTv.setText(mData.get(3).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item4BtnTv, mData.get(3).getAdCallToAction());
            OfferWallIncentiveConfig.showPointIfIncentive(item4BtnPointTv, item4BtnPointIv, mData.get(3));
        } else {
            item4View.setVisibility(INVISIBLE);
        }
        if (mData.size() >= 5) {
            item5View.setVisibility(VISIBLE);
            item5View.setOnClickListener(this);
            setImageViewSize(item5IconIv);
            ImageDownloader.getInstance().download(mData.get(4).getAdIconUrl(), item5IconIv);
            item5TitleTv.setText(mData.get(4).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item5BtnTv, mData.get(4).getAdCallToAction());
            OfferWallIncentiveConfig.showPointIfIncentive(item5BtnPointTv, item5BtnPointIv, mData.get(4));
        } else {
            item5View.setVisibility(INVISIBLE);
        }
        if (mData.size() >= 6) {
            item6View.setVisibility(VISIBLE);
            item6View.setOnClickListener(this);
            setImageViewSize(item6IconIv);
            ImageDownloader.getInstance().download(mData.get(5).getAdIconUrl(), item6IconIv);
            item6TitleTv.setText(mData.get(5).getAdTitle());
            OfferWallIncentiveConfig.setAdCallToAction(item6BtnTv, mData.get(5).getAdCallToAction());
            OfferWallIncentiveConfig.showPointIfIncentive(item6BtnPointTv, item6BtnPointIv, mData.get(5));
        } else {
            // Same rule for the last slot: it shows only when all six ads are present.
            item6View.setVisibility(INVISIBLE);
        }
    }

    /**
     * 动态设置每个item图片的大小
     */
    private void setImageViewSize(ImageView imageView) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // With no display metrics, the icon keeps its layout size.
        if (displayMetrics == null) {
            return;
        }

        // 图片描边线宽
        int borderwidth = Utils.dip2px(mContext, 2.0F);

        //图片实际尺寸
        int size = displayMetrics.widthPixels
                - 2 * getResources().getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_6_padding)
                - 6 * getResources().getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_6_item_icon_margin)
                - 6 * borderwidth
                - 2 * getResources().getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_6_item_margin);
        size = size / 3;

        // The cast requires the icon's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        params.width = size;
        params.height = size;
        imageView.setLayoutParams(params);
    }

    @Override
    public List<NativeAd> addData(List<NativeAd> data) {
        // A full view takes nothing, returns the list unchanged and leaves needRefresh as it was.
        if (isFull()) {
            return data;
        }

        needRefresh = true;

        NativeAd nativeAd = null;
        // Room left: with four ads held, at most two more are taken.
        int maxPopCount = FULL_SIZE - mData.size();
        Iterator<NativeAd> iterator = data.iterator();
        // Positions continue after the ads already held, so with posOffset 1 and four held, the
        // next ad is numbered 5.
        currentPos = posOffset + mData.size();
        // A null list is not checked for and throws on iterator() unless the view is full.
        while (iterator.hasNext() && (maxPopCount > 0)) {
            nativeAd = iterator.next();
            ((NativeAdDLWrapper)nativeAd).getAdData().pos = currentPos;
            ToolStatsHelper.reportShow(mContext, new ToolDataWrapper(((NativeAdDLWrapper)nativeAd).getAdData()),
                    currentPos
            );
            mData.add(nativeAd);
            iterator.remove();
            ++currentPos;
            --maxPopCount;
        }
        return data;
    }

    @Override
    public boolean isFull() {
        // <= makes any count at or past six report full.
        return FULL_SIZE <= mData.size();
    }

    @Override
    public void onClick(View view) {
        // Tile ids map in order to mData indexes 0 to 5, matching the order refresh bound them.
        if(view.getId() == R.id.item1) {
            handleClick(mData.get(0));
        }else if(view.getId() == R.id.item2) {
            handleClick(mData.get(1));
        }else if(view.getId() == R.id.item3) {
            handleClick(mData.get(2));
        }else if(view.getId() == R.id.item4) {
            handleClick(mData.get(3));
        }else if(view.getId() == R.id.item5) {
            handleClick(mData.get(4));
        }else if(view.getId() == R.id.item6) {
            handleClick(mData.get(5));
        }
    }
}
