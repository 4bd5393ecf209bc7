/*
 * Adapter that feeds a list of native ads into a ranked "more games" list. It also reports each
 * ad's impression at most once per position. getView first decides whether the row's impression is
 * due, then delegates binding to getNormalListView, which reuses row views through a tag-held
 * holder. posOffset shifts every reported and stored position. The data list is the caller's own
 * list, which addData grows in place and onDestroy empties.
 */
package com.duapps.ad.games;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolDataWrapper;
import com.duapps.ad.stats.ToolStatsHelper;

import java.util.List;

public class MoreGamesAdapter extends BaseAdapter {

    private List<NativeAd> mDatas;
    /**
     * Only its size is read, as the next position due for a report; values are always true.
     */
    private SparseBooleanArray mReportData = new SparseBooleanArray();
    private static final String TAG = "MoreGamesAdapter";
    /**
     * Added to each list position to form the position used in reports and stored on ad data. For
     * example, an offset of 10 makes list position 2 report as 12.
     */
    private int posOffset = 0;
    private Context mContext;

    public MoreGamesAdapter(Context context, List<NativeAd> datas) {
        mDatas = datas;
        mContext = context;
    }

    public void setPosOffset(int offset) {
        posOffset = offset;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too,
     * then asks attached views to refresh.
     */
    public void addData(List<NativeAd> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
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
        // Each report appends one entry, so the size equals the next position due. With positions
        // 0 to 2 reported the size is 3, so only position 3 reports next. A jump straight to
        // position 5 reports nothing until 3 and 4 have been shown.
        int count = mReportData.size();
        final NativeAd nativeAd = mDatas.get(position);
        // Report the impression only for the next position not yet reported
        if (count == position) {
            if (nativeAd instanceof NativeAdDLWrapper) {
                ToolStatsHelper.reportShow(
                        mContext,
                        new ToolDataWrapper(
                                ((NativeAdDLWrapper) nativeAd).getAdData()),
                        posOffset + position);
                LogHelper.d(TAG,
                        "Has reported at position: " + (posOffset + position)
                                + " ,title: "
                                + ((NativeAdDLWrapper) nativeAd).getAdData().name);

            }
            // Marked even for ads that are not NativeAdDLWrapper, so such an ad still advances the
            // counter instead of holding back every later position.
            mReportData.append(position, true);
        }

        return getNormalListView(position, convertView, parent);
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class MoreGamesItemHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView btn;
        ImageView ivRank;
        TextView tvRank;
    }

    private View getNormalListView(final int position, View convertView, ViewGroup parent) {

        MoreGamesItemHolder holder;
        // Inflates and looks up children only for a new row. A recycled row reuses the holder from
        // its tag, so every field below is set again for each position.
        if (convertView == null) {
            holder = new MoreGamesItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.duapps_ad_more_games_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.btn = (TextView) convertView.findViewById(R.id.btn);
            holder.ivRank = (ImageView) convertView.findViewById(R.id.iv_rank);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            convertView.setTag(holder);
        } else {
            holder = (MoreGamesItemHolder) convertView.getTag();
        }

        NativeAd nativeAd = mDatas.get(position);
        // Keeps the ad's stored position equal to the one reported in getView, posOffset plus list
        // position.
        if (nativeAd instanceof NativeAdDLWrapper) {
            ((NativeAdDLWrapper) nativeAd).getAdData().pos = posOffset + position;
        }
        nativeAd.registerViewForInteraction(convertView);
        holder.icon.setBackgroundResource(R.drawable.ad_icon_bg);
        ImageDownloader.getInstance().download(nativeAd.getAdIconUrl(), holder.icon);
        holder.title.setText(nativeAd.getAdTitle());
        holder.desc.setText(nativeAd.getAdBody());

        // Rank ignores posOffset. Positions 0 to 2 get a badge image, and later ones show a number
        // one higher, so position 3 shows 4. Both branches set both visibilities because a
        // recycled row may carry the other state.
        if (position <= 2) {
            holder.ivRank.setVisibility(View.VISIBLE);
            holder.tvRank.setVisibility(View.GONE);
            switch (position) {
            case 0:
                holder.ivRank.setImageResource(R.drawable.more_games_rank_top_one);
                break;
            case 1:
                holder.ivRank.setImageResource(R.drawable.more_games_rank_top_two);
                break;
            case 2:
                holder.ivRank.setImageResource(R.drawable.more_games_rank_top_three);
                break;
            default:
                break;
            }
        } else {
            holder.ivRank.setVisibility(View.GONE);
            holder.tvRank.setVisibility(View.VISIBLE);
            holder.tvRank.setText("" + (position + 1));
        }
        return convertView;
    }

    /**
     * Empties the report record and the shared data list, so the adapter then has zero rows and
     * the caller's list is emptied as well.
     */
    public void onDestroy() {
        mReportData.clear();
        mDatas.clear();
    }
}
