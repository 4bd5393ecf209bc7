/*
 * Lists downloadable game offers in a ListView, with a HeaderLayout that takes the first ads of
 * each batch and a PullUpForMore footer that triggers paging. OfferWallPresenter2 does the
 * fetching and drives this fragment through the IOfferWallView2 callbacks. Those callbacks split
 * ads between the header and OfferWallAdapter2 and move the loading view and footer between
 * states. Loading waits for the first onSelected(true), and reaching the footer while idle
 * requests the next page.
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

public class GamesFragment extends TabFragment implements View.OnClickListener, IOfferWallView2 {

    private static final String TAG = "GamesFragment";

    /**
     * The adapter holds this same list, so its addData and onDestroy change it directly.
     */
    private ArrayList<NativeAd> mOfferWallAds = new ArrayList<NativeAd>();
    private OfferWallAdapter2 mOfferWallAdapter;
    private ListView mOfferWallLV;
    private LoadingView mLoadingView;
    private PullUpForMore mFooterView;
    private OfferWallPresenter2 mOfferWallPresenter;
    private HeaderLayout mHeaderLayout;
    /**
     * Lazily built on the first row click.
     */
    private ToolClickHandler mHandler;

    /**
     * Rows visible up to the bottom, minus header and footer counts; matches totalCount when the
     * footer shows.
     */
    private int lastItem = 0;
    /**
     * Number of adapter rows after the last refreshDLOfferWall.
     */
    private int totalCount = 0;

    /**
     * Makes only the first onSelected(true) start the presenter.
     */
    private boolean isFirstLoad = true;
    /**
     * Guards the one-time first-result stat shared by stopLoading and showErrorView.
     */
    private boolean isFirstGetData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.duapps_ad_offer_wall_games_layout,
		container, false);
	initialViews(view, inflater);

	// Built with this tab's sid and this fragment as the callback target.
	mOfferWallPresenter = new OfferWallPresenter2(getOfferWallSid(mPid),
		this, mContext);
	return view;
    }

    /**
     * 返回offerwall的sid
     * @param pid
     * @return
     */
    private int getOfferWallSid(int pid) {
	// Example: pid 7 gives sid 7002.
	return pid * 1000 + 2;
    }

    /**
     * 初始化View
     *
     * @param view
     * @param inflater 
     */
    private void initialViews(View view, LayoutInflater inflater) {
	mOfferWallLV = (ListView) view.findViewById(R.id.duapps_ad_offer_wall_lv);
	mLoadingView = (LoadingView) view.findViewById(R.id.duapps_ad_offer_wall_loading);

	mHeaderLayout = (HeaderLayout) inflater.inflate(
		R.layout.duapps_ad_offer_wall_fragment_header_container, mOfferWallLV,
		false);

	mFooterView = (PullUpForMore) inflater.inflate(
		R.layout.duapps_ad_offer_wall_load_more_footer, mOfferWallLV,
		false);

	mOfferWallAdapter = new OfferWallAdapter2(mContext, mOfferWallAds, mPid);
	// Row 0 is reported and stored as position 10.
	mOfferWallAdapter.setPosOffset(10);// 重新设置pos偏移量

	mOfferWallLV.addHeaderView(mHeaderLayout);
	mOfferWallLV.addFooterView(mFooterView);
	mOfferWallLV.setAdapter(mOfferWallAdapter);

	// Deferred to a later message on this thread, after onCreateView has returned.
	new Handler().post(new Runnable() {

	    @Override
	    public void run() {
		mOfferWallLV.requestFocusFromTouch();
		mOfferWallLV.setSelection(0);
	    }
	});

	mOfferWallLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		// Position 0 is the header; with one header, position 4 maps to adapter index 3.
		if (position >= mOfferWallLV.getHeaderViewsCount()) {
		    // 偏移量
		    position -= mOfferWallLV.getHeaderViewsCount();
		    // Drops taps on the footer row.
		    if (position < mOfferWallAdapter.getCount()) {
			NativeAd adItem = mOfferWallAdapter.getItem(position);
			// Non-DL ads are ignored on click.
			if (adItem instanceof NativeAdDLWrapper) {
			    if (mHandler == null) {
				mHandler = new ToolClickHandler(mContext);
			    }
			    mHandler.handleClick(new ToolDataWrapper(
				    ((NativeAdDLWrapper) adItem).getAdData(),
				    "offerwall"));
			}
		    }
		}
	    }
	});

	mOfferWallLV.setOnScrollListener(new AbsListView.OnScrollListener() {

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page once the footer is visible and scrolling is idle, unless the
		// footer is in option 3, which loadOver and a failed load-more set.
		if (lastItem == totalCount && scrollState == SCROLL_STATE_IDLE
			&& mFooterView.getFooterViewOptions() != 3) {
		    mOfferWallPresenter.loadMore(mOfferWallPresenter.currentPn + 1);
		}
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {
		// Example: 1 header, 1 footer, 10 ads, rows 6 to 11 visible: 6 + 6 - 2 = 10 = totalCount.
		lastItem = firstVisibleItem
			+ visibleItemCount
			- (mOfferWallLV.getHeaderViewsCount() + mOfferWallLV
				.getFooterViewsCount());
	    }
	});
	mLoadingView.setOnClickListener(this);
    }

    @Override
    public void startLoading(boolean isLoading) {
	// A retry from loading state 2 shows the full loading view like a first load does.
	if (isLoading || mLoadingView.getState() == 2) {
	    mLoadingView.setLoadingState(1);
	} else {
	    mFooterView.setFooterViewOptions(2);
	}
    }

    @Override
    public void stopLoading(boolean isLoading, long time) {
	// First-page results reveal the list and reset the loading view; the footer is reset for every
	// result.
	if (isLoading) {
	    mOfferWallPresenter.loadOver();
	    mOfferWallLV.setVisibility(View.VISIBLE);
	    mLoadingView.setLoadingState(0);
	    if (isFirstGetData) {
		isFirstGetData = false;
		StatsReportHelper.reportStartOfferWallHasDataG(mContext,
			getOfferWallSid(mPid), time);
	    }
	}
	mFooterView.setFooterViewOptions(0);
    }

    @Override
    public void refreshNativeOfferWall(List<NativeAd> ads) {
	// DO NOTHING
    }

    @Override
    public void refreshDLOfferWall(List<NativeAd> ads) {
	// Ads go to the header first; the adapter appends the list the header returns, or the whole
	// batch once the header is full.
	if (mHeaderLayout.needCreated()) {
	    ads = mHeaderLayout.setData(1, ads);
	} else {
	    if (!mHeaderLayout.isFull()) {
		ads = mHeaderLayout.addData(ads);
	    } else {
		// 加入头列表视图
		mHeaderLayout.addListTitleView();
	    }
	}

	mOfferWallAdapter.addData(ads);
	// Refreshes the count the scroll check compares against.
	totalCount = mOfferWallAdapter.getCount();
    }

    @Override
    public void showSingleBannerView(int position, long time) {
	// DO NOTHING
    }

    @Override
    public void loadOver() {
	mFooterView.setFooterViewOptions(3);
    }

    @Override
    public void showErrorView(boolean isLoading, int errCode, long time) {
	// A first-page error leaves state 2 for tap-to-retry; a later-page error sets option 3 so
	// scrolling stops asking for pages.
	if (isLoading) {
	    mOfferWallPresenter.loadOver();
	    mLoadingView.setLoadingState(2);
	    if (isFirstGetData) {
		isFirstGetData = false;
		StatsReportHelper.reportStartOfferWallNoDataG(mContext,
			getOfferWallSid(mPid), time, errCode);
	    }
	} else {
	    mFooterView.setFooterViewOptions(3);
	}
    }

    @Override
    public void onSelected(boolean isShow) {
	// Only changes of visibility are acted on.
	if (mLastSelected != isShow) {
	    mLastSelected = isShow;
	    if (isShow) {
		if (isFirstLoad) {
		    isFirstLoad = false;
		    mOfferWallPresenter.startLoading();
		} else {
		    mHeaderLayout.onResume();// 重新显示
		}
	    } else {
		mHeaderLayout.onPause();// 切换到了其他场景
	    }
	}
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();

	// Clearing the adapter also clears mOfferWallAds, the list both share.
	mOfferWallPresenter.destroy();
	mOfferWallAdapter.onDestroy();
	mHeaderLayout.onDestroy();

	Utils.destroyActivityViews(getActivity());
    }

    @Override
    public void onClick(View v) {
	if (v == mLoadingView) {
	    // Taps retry only from the error state.
	    if (mLoadingView.getState() == 2) {
		mOfferWallPresenter.startLoading();
	    }
	}
    }

}
