/*
 * Presents an AdData from the DU offer list as a NativeAd, with its display getters reading the
 * AdData fields directly. Registering a view sets one click listener on that view or on the given
 * click views. A tap hands the ad and its source to ToolClickHandler, then tells the callback. It
 * reports channel 2, source type "dl", and is valid while it holds AdData.
 */
package com.duapps.ad.entity;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.ToolClickHandler;
import com.duapps.ad.stats.ToolDataWrapper;

import java.util.List;

/**
 * A download ad of the DU offer list as a NativeAd. A tap on its view opens the app.
 */
public class NativeAdDLWrapper implements NativeAd {

    private final Context mContext;
    private final AdData mAdData;
    private final String mSource;
    private DuAdDataCallBack mCallback;
    private DuClickCallback mClickCallback;
    private String mImpressionType;
    private View mView;

    /**
     * The callback may be null, in which case taps go only to the click handler; the source
     * travels into click handling and back out of getAdSource.
     */
    public NativeAdDLWrapper(Context context, AdData adData, DuAdDataCallBack callback, String source) {
        mContext = context;
        mAdData = adData;
        mCallback = callback;
        mSource = source;
    }

    public AdData getAdData() {
        return mAdData;
    }

    @Override
    public Object getRealData() {
        return mAdData;
    }

    @Override
    public String getAdCoverImageUrl() {
        return mAdData.imageUrl;
    }

    @Override
    public String getAdIconUrl() {
        return mAdData.icon;
    }

    @Override
    public String getAdSocialContext() {
        // These ads carry no social context, so this is always null.
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return mAdData.buttonDes;
    }

    @Override
    public String getAdBody() {
        return mAdData.shortDesc;
    }

    @Override
    public String getAdTitle() {
        return mAdData.name;
    }

    @Override
    public float getAdStarRating() {
        return mAdData.rating;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickViews) {
        // The click handler runs before onAdClick. mCallback is read at tap time, so a callback
        // set later by setMobulaAdListener, or cleared by destroy, takes effect.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ToolClickHandler(mContext).handleClick(new ToolDataWrapper(mAdData, mSource));
                if (mCallback != null) {
                    mCallback.onAdClick();
                }
            }
        };
        // With null or empty clickViews the whole view takes taps; otherwise only the listed views
        // do and the view itself gets no listener. In both cases the view is kept for
        // unregisterView.
        if (clickViews == null || clickViews.isEmpty()) {
            view.setOnClickListener(listener);
        } else {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(listener);
            }
        }
        mView = view;
    }

    @Override
    public void unregisterView() {
        if (mView != null) {
            mView.setOnClickListener(null);
            mView = null;
        }
    }

    @Override
    public void destroy() {
        // With mCallback cleared, a tap on a listed click view no longer reaches a callback.
        unregisterView();
        mCallback = null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
        mCallback = callback;
    }

    @Override
    public void setProcessClickUrlCallback(DuClickCallback callback) {
        mClickCallback = callback;
    }

    @Override
    public boolean isValid() {
        // Unlike the Facebook wrapper, validity has no time limit: it holds as long as AdData was
        // given.
        return mAdData != null;
    }

    @Override
    public String getId() {
        // The AdData's numeric id as text, e.g. 42 gives "42"; it needs non-null AdData, which
        // isValid reports.
        return String.valueOf(mAdData.id);
    }

    @Override
    public int getAdChannelType() {
        // Channel 2 marks these list ads; the Facebook wrapper reports 1.
        return 2;
    }

    @Override
    public Object getOrgAdData() {
        return mAdData;
    }

    @Override
    public String getImpressionType() {
        return mImpressionType;
    }

    @Override
    public void setImpressionType(String impressionType) {
        mImpressionType = impressionType;
    }

    @Override
    public String getSourceType() {
        return "dl";
    }

    @Override
    public String getAdSource() {
        return mSource;
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public int getInctRank() {
        return -1;
    }
}
