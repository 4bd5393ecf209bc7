/*
 * Binds NativeAd items to list rows through a cached view holder, and reports each row's first
 * showing once, in row order, through ToolStatsHelper. The constructor keeps the caller's list
 * itself, so addData and onDestroy change that list too. posOffset shifts every reported position
 * and every position stored on the ad data.
 */
package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolDataWrapper;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.List;

public class OfferWallAdapter2 extends BaseAdapter {

    private static final String TAG = "OfferWallAdapter2";
    private List<NativeAd> mDatas;
    private Context mContext;
    /**
     * Keys are positions already reported; its size is the next position allowed to report.
     */
    private SparseBooleanArray mReportData = new SparseBooleanArray();
    private int mSID;
    private int posOffset = 0;// 位置偏移量

    public OfferWallAdapter2(Context context, List<NativeAd> datas, int sid) {
	mDatas = datas;
	mContext = context;
	mSID = sid;
    }

    public void setPosOffset(int offset) {
	posOffset = offset;
    }

    @Override
    public int getCount() {
	return mDatas.size();
    }

    public void addData(List<NativeAd> datas) {
	mDatas.addAll(datas);// 添加数据
	notifyDataSetChanged();// datasetchanged
    }

    @Override
    public NativeAd getItem(int position) {
	return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A row reports only when its index equals the count reported so far: after rows 0 to 2, only
	// row 3 can report, so a skipped row holds back later ones until it is shown.
	int previousIndex = mReportData.size();
	NativeAd ad = mDatas.get(position);
	// 按顺序上报每个位置的展示，每个位置只上报一次
	if (previousIndex == position) {
	    if(ad instanceof NativeAdDLWrapper){
		ToolStatsHelper.reportShow(mContext, new ToolDataWrapper(((NativeAdDLWrapper)ad).getAdData()), posOffset + position);
		LogHelper.d(TAG, "Has reported at position: "+ (posOffset + position) + " ,title: "+((NativeAdDLWrapper)ad).getAdData().name);
	    }
	    // Marked even for ads that are not DL wrappers, so reporting moves past them.
	    mReportData.append(position, true);
	}

	return getNormalListView(position, convertView, parent);
    }

    private View getNormalListView(int position, View convertView,
	    ViewGroup parent) {
	View view = convertView;
	OfferWallViewHolder holder;
	// First use inflates the row and caches its child views in the tag; recycled rows reuse that
	// holder.
	if (view == null) {
	    view = LayoutInflater.from(mContext).inflate(
		    R.layout.duapps_ad_offer_wall_topic_list_item, parent, false);
	    holder = new OfferWallViewHolder();
	    holder.icon = (ImageView) view.findViewById(R.id.icon);
	    holder.title = (TextView) view.findViewById(R.id.title);
	    holder.desc = (TextView) view.findViewById(R.id.desc);
	    holder.btn = (TextView) view.findViewById(R.id.btn);
	    holder.btn_point = (TextView) view.findViewById(R.id.btn_point);
	    holder.btn_point_unit = (ImageView) view.findViewById(R.id.btn_point_unit);
	    view.setTag(holder);
	} else {
	    holder = (OfferWallViewHolder) view.getTag();
	}

	NativeAd ad = mDatas.get(position);
	// Set on every bind; row 2 with offset 10 stores pos 12.
	if(ad instanceof NativeAdDLWrapper){
	    ((NativeAdDLWrapper)ad).getAdData().pos = posOffset + position;
	}
	
	holder.icon.setBackgroundResource(R.drawable.ad_icon_bg);
	ImageDownloader.getInstance().download(ad.getAdIconUrl(),
		holder.icon);
	holder.title.setText(ad.getAdTitle());
	holder.desc.setText(ad.getAdBody());

	OfferWallIncentiveConfig.setAdCallToAction(holder.btn, ad.getAdCallToAction());
	// 积分包装墙积分开关，是积分墙并且开关打开的情况下
	OfferWallIncentiveConfig.showPointIfIncentive(holder.btn_point, holder.btn_point_unit, ad);
	return view;
    }

    /**
     * Also empties the list given to the constructor, since it is held by reference.
     */
    public void onDestroy() {
	mReportData.clear();
	mDatas.clear();
    }

    static class OfferWallViewHolder {
	ImageView icon,btn_point_unit;
	TextView title;
	TextView desc;
	TextView btn;
	TextView btn_point;
    }
}
