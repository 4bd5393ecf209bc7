/*
 * Shows the recommended tab of an offer wall: a header carousel above a list of download ads,
 * loaded page by page through an OfferWallPresenter2 that calls back into the IOfferWallView2
 * methods here. Loading starts the first time the tab becomes selected. After that, stopping the
 * scroll at the end of the list asks the presenter for the next page, unless the footer is in
 * option 3. Each page of download ads is offered to the header first, and only what the header
 * returns reaches the list adapter. isFirstGetData makes the first-result statistic fire at most
 * once, whichever callback arrives first.
 */
package com.duapps.ad.offerwall.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duapps.ad.R;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.internal.utils.Utils;
import com.duapps.ad.offerwall.OfferWallPresenter2;
import com.duapps.ad.stats.StatsReportHelper;
import com.duapps.ad.stats.ToolClickHandler;
import com.duapps.ad.stats.ToolDataWrapper;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends TabFragment implements View.OnClickListener, IOfferWallView2 {

    private static final String TAG = "RecommendFragment";
    private OfferWallPresenter2 mOfferWallPresenter;
    private OfferWallAdapter2 mOfferWallAdapter;

    private ListView mOfferWallLV;
    private PullUpForMore mFooterView;
    private HeaderLayout mHeaderLayout;

    /**
     * Passed to the adapter's constructor in initialViews.
     */
    private ArrayList<NativeAd> mOfferWallAds = new ArrayList<NativeAd>(); //数据源
    /**
     * lastItem is the number of data rows up to the bottom of the screen, computed in onScroll;
     * totalCount is the adapter count after the last refreshDLOfferWall; when the two are equal,
     * paging is triggered.
     */
    private int lastItem = 0;
    private int totalCount = 0;

    private LoadingView mLoadingView;

    private ToolClickHandler mHandler;

    /**
     * Set false on the first selection, so onSelected runs presenter.startLoading only once; later
     * loads come from the retry click.
     */
    private boolean isFirstLoad = true;

    /**
     * Cleared by whichever of stopLoading, showErrorView, showSingleBannerView or isLoading runs
     * first, so the first-result statistic is sent at most once.
     */
    private boolean isFirstGetData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.duapps_ad_offer_wall_recommend_layout, container, false);
        initialViews(view, inflater);
        // Built after initialViews; the listeners installed there read this field only when their
        // events fire.
        mOfferWallPresenter = new OfferWallPresenter2(getOfferWallSid(mPid), mPid,
                this, mContext);
        return view;
    }

    private int getOfferWallSid(int pid) {
        // Derives the statistics sid from the pid, e.g. pid 7 gives 7001.
        return pid * 1000 + 1;
    }

    private void initialViews(View view, LayoutInflater inflater) {
        mOfferWallLV = (ListView) view.findViewById(R.id.duapps_ad_offer_wall_lv);
        mLoadingView = (LoadingView) view.findViewById(R.id.duapps_ad_offer_wall_loading);
        //创建headerview
        mHeaderLayout = (HeaderLayout) inflater
                .inflate(R.layout.duapps_ad_offer_wall_fragment_header_container, mOfferWallLV, false);
        mFooterView = (PullUpForMore) inflater.inflate(
                R.layout.duapps_ad_offer_wall_load_more_footer, mOfferWallLV,
                false);
        mOfferWallAdapter = new OfferWallAdapter2(mContext, mOfferWallAds, mPid);
        mOfferWallAdapter.setPosOffset(11);
        // Header and footer are added before setAdapter, which older platform releases require.
        mOfferWallLV.addHeaderView(mHeaderLayout);
        mOfferWallLV.addFooterView(mFooterView);
        mOfferWallLV.setAdapter(mOfferWallAdapter);
        // Posted so that focus and the top selection are applied after the current pass, once the
        // list holds its header and adapter.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mOfferWallLV.requestFocusFromTouch();
                mOfferWallLV.setSelection(0);
            }
        });
        mOfferWallLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions count the header rows, so subtracting them gives the adapter
                // index, e.g. with one header, position 3 is item 2; the upper bound check drops a
                // tap on the footer.
                if (position >= mOfferWallLV.getHeaderViewsCount()) {
                    int dataPosition = position - mOfferWallLV.getHeaderViewsCount();
                    if (dataPosition < mOfferWallAdapter.getCount()) {
                        NativeAd ad = mOfferWallAdapter.getItem(dataPosition);
                        // Only download-ad wrappers are handled here; the click handler is created
                        // on the first such tap and reused.
                        if (ad instanceof NativeAdDLWrapper) {
                            if (mHandler == null) {
                                mHandler = new ToolClickHandler(mContext);
                            }
                            mHandler.handleClick(new ToolDataWrapper(((NativeAdDLWrapper) ad).getAdData(), "offerwall"));
                        }
                    }
                }
            }
        });
        mOfferWallLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True once the list stops with its last data row visible, e.g. one header and one
                // footer, first visible 3, 9 visible: 3 + 9 - 2 = 10, equal to a totalCount of 10.
                // Footer option 3 is set by loadOver, showErrorView and showSingleBannerView, so
                // no further page is requested after them.
                if (lastItem == totalCount && scrollState == SCROLL_STATE_IDLE) {
                    if (mFooterView.getFooterViewOptions() != 3) {
                        mOfferWallPresenter.loadMore(mOfferWallPresenter.currentPn + 1);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Strips header and footer rows so that the value can be compared with the adapter
                // count.
                lastItem = firstVisibleItem + visibleItemCount
                        - (mOfferWallLV.getHeaderViewsCount() + mOfferWallLV.getFooterViewsCount());
            }
        });
        mLoadingView.setOnClickListener(this);

    }

    @Override
    public void startLoading(boolean isVisibleLoadingView) {
        // State 2 is the one showErrorView sets, so a retry after a failed first load shows the
        // full loading view again; other loads only switch the footer to option 2.
        if (isVisibleLoadingView || mLoadingView.getState() == 2) {//初始化页面，需要加载loading dialog
            mLoadingView.setLoadingState(1);
        } else {
            mFooterView.setFooterViewOptions(2);
        }
    }

    /**
     * 加载数据成功
     */
    @Override
    public void stopLoading(boolean isOffline, long costTime) {
        // Only when isOffline is true does the presenter get loadOver, the list become visible and
        // the loading view go to state 0; the footer is reset to option 0 in either case.
        if (isOffline) {
            mOfferWallPresenter.loadOver();
            mOfferWallLV.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(0);
            if (isFirstGetData) {
                isFirstGetData = false;
                StatsReportHelper.reportStartOfferWallHasDataR(mContext, getOfferWallSid(mPid), costTime);
            }
        }
        mFooterView.setFooterViewOptions(0);
    }

    @Override
    public void loadOver() {
        mFooterView.setFooterViewOptions(3);
    }

    /**
     * 请求数据失败
     */
    @Override
    public void showErrorView(boolean isLoadingDialog, int errorcode,
                              long costTime) {
        // The loading-dialog case puts the loading view into state 2, which onClick and
        // startLoading treat as a retry; the footer case sets option 3, which stops scroll paging.
        if (isLoadingDialog) {
            mOfferWallPresenter.loadOver();
            mLoadingView.setLoadingState(2);
            if (isFirstGetData) {
                isFirstGetData = false;
                StatsReportHelper.reportStartOfferWallNoDataR(mContext, getOfferWallSid(mPid), costTime, errorcode);
            }
        } else {
            mFooterView.setFooterViewOptions(3);
        }
    }

    @Override
    public void showSingleBannerView(int errorcode, long costTime) {
        // Counts as a no-data first result for statistics, yet still reveals the list so that the
        // header can show.
        if (isFirstGetData) {
            isFirstGetData = false;
            StatsReportHelper.reportStartOfferWallNoDataR(mContext, getOfferWallSid(mPid), costTime, errorcode);
        }
        mOfferWallLV.setVisibility(View.VISIBLE);
        mLoadingView.setLoadingState(0);
        mFooterView.setFooterViewOptions(3);
    }

    /**
     * 刷新offerwall广告数据
     */
    @Override
    public void refreshDLOfferWall(List<NativeAd> offerWallADs) {
        List<NativeAd> list;

        // The header takes ads first, and whatever list it returns goes to the adapter; once the
        // header is full, the whole page goes to the list.
        if (mHeaderLayout.needCreated()) { // 创建headerview
            list = mHeaderLayout.setData(0, offerWallADs);
        } else if (!mHeaderLayout.isFull()) {
            list = mHeaderLayout.addData(offerWallADs);
        } else {
            list = offerWallADs;
        }

        mOfferWallAdapter.addData(list);
        // Kept for the scroll listener's end-of-list test.
        totalCount = mOfferWallAdapter.getCount();
    }

    @Override
    public void refreshNativeOfferWall(List<NativeAd> offerWallADs) {
        // Native ads go only to the header, never to the list.
        if (mHeaderLayout.needCreated()) { // 创建headerview
            mHeaderLayout.setNativeData(0, offerWallADs);
        } else {
            mHeaderLayout.addNativeData(offerWallADs);
        }
    }

    @Override
    public void onSelected(boolean selected) {
        // Ignores repeated calls with the same value, e.g. onResume on a tab that is already
        // selected.
        if (mLastSelected != selected) {
            mLastSelected = selected;
            if (mLastSelected) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    mOfferWallPresenter.startLoading();
                } else {
                    mHeaderLayout.onResume();
                }
            } else {
                mHeaderLayout.onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOfferWallPresenter.destroy();
        mOfferWallAdapter.onDestroy();
        mHeaderLayout.onDestroy();
        Utils.destroyActivityViews(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Retries only from error state 2, which showErrorView sets; taps in any other state do
        // nothing.
        if (v == mLoadingView && mLoadingView.getState() == 2) {
            mOfferWallPresenter.startLoading();
        }
    }

    public boolean isLoading() {
        // Returns true only on its first call, and only if the loading view is in state 1; that
        // call also clears isFirstGetData, so a later first-result statistic is not sent.
        if (isFirstGetData) {
            isFirstGetData = false;
            return mLoadingView.getState() == 1;
        }
        return false;
    }
}
