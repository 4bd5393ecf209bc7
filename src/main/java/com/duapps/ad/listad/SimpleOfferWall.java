/*
 * Shows a popup offer wall over an activity, fed by the shared list request of its sid. The
 * constructor takes that request from DuNativeAdsCache and sets its listener, which forwards ads
 * and errors to this wall's Listener. fill preloads the cache. load reports onAdLoad and asks for
 * the list. show builds a fresh popup from a given list and reports onAdShow and later
 * onAdDismissed. destroy closes the popup, drops the sid's request and silences the listener.
 */
package com.duapps.ad.listad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.R;
import com.duapps.ad.base.imageloader.ImageDownloader;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.interstitial.AdPopupWindow;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.cache.DuNativeAdsCache;
import com.duapps.ad.list.cache.INativeListRequest;

import java.util.List;

/**
 * A small offer wall over the activity: up to count ads of the DU offer list of a sid, each with
 * the points (the point base) it earns.
 */
public class SimpleOfferWall {

    private final int mSid;
    private final INativeListRequest mRequest;
    private Activity mActivity;
    private Listener mListener;
    /**
     * Shown as "+N" on every row; 0 until setPointBase is called.
     */
    private int mPointBase;
    private AdPopupWindow mPopupWindow;

    public interface Listener {
        void onAdLoaded(List<NativeAd> nativeAds);

        void onAdLoad();

        void onAdError(AdError adError);

        void onAdShow();

        void onAdDismissed();
    }

    public SimpleOfferWall(Activity activity, int sid, int count, Listener listener) {
        mActivity = activity;
        mSid = sid;
        mListener = listener;
        // The count is used only if no request exists yet for this sid.
        mRequest = DuNativeAdsCache.getInstance(activity).getCachePool(sid, count);
        // Replaces any listener already set on the shared request, so the newest wall of a sid
        // gets its callbacks.
        mRequest.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                if (mListener != null) {
                    mListener.onAdLoaded(ads);
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (mListener != null) {
                    mListener.onAdError(error);
                }
            }
        });
    }

    public void setPointBase(int pointBase) {
        mPointBase = pointBase;
    }

    /**
     * The activity used by show and destroy; set the new one when the activity is recreated.
     */
    public void updateContext(Activity activity) {
        mActivity = activity;
    }

    public void fill() {
        mRequest.fillList();
    }

    public void load() {
        if (mListener != null) {
            // Reported before loadList, which can deliver cached ads at once.
            mListener.onAdLoad();
        }
        mRequest.loadList();
    }

    /** Shows the ads over the activity; a tap on one opens it, the close button dismisses. */
    public void show(final List<NativeAd> ads) {
        // When nothing is shown, onAdShow is not reported.
        if (mActivity == null || mActivity.isFinishing() || ads.isEmpty()) {
            return;
        }
        // Closes the previous popup so only one is on screen.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new AdPopupWindow(mActivity, R.layout.simple_offer_wall);
        View content = mPopupWindow.getContentView();
        ListView list = (ListView) content.findViewById(R.id.simple_offer_wall_list);
        // The resource id 0 is never inflated, because getView builds every row itself.
        list.setAdapter(new ArrayAdapter<NativeAd>(mActivity, 0, ads) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row and inflates only when there is none.
                View row = convertView != null ? convertView : mActivity.getLayoutInflater()
                        .inflate(R.layout.duapps_ad_offer_wall_topic_list_item, parent, false);
                NativeAd ad = getItem(position);
                ImageDownloader.getInstance().download(ad.getAdIconUrl(), (ImageView) row.findViewById(R.id.icon));
                ((TextView) row.findViewById(R.id.title)).setText(ad.getAdTitle());
                ((TextView) row.findViewById(R.id.desc)).setText(ad.getAdBody());
                ((TextView) row.findViewById(R.id.btn)).setText(ad.getAdCallToAction());
                TextView point = (TextView) row.findViewById(R.id.btn_point);
                // A point base of 10 shows "+10".
                point.setText("+" + mPointBase);
                point.setVisibility(View.VISIBLE);
                row.findViewById(R.id.btn_point_unit).setVisibility(View.VISIBLE);
                // Registers the row so a tap opens the ad.
                ad.registerViewForInteraction(row);
                return row;
            }
        });
        content.findViewById(R.id.simple_offer_wall_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared so destroy does not dismiss it again.
                mPopupWindow = null;
                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        });
        // Focusable so the popup takes key input, including back.
        mPopupWindow.setFocusable(true);
        mPopupWindow.show();
        if (mListener != null) {
            mListener.onAdShow();
        }
    }

    public void destroy() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // Drops the request shared by every wall of this sid; the next getCachePool creates a new
        // one.
        DuNativeAdsCache.getInstance(mActivity).destroy(mSid);
        // Nulled so later request callbacks reach no listener.
        mListener = null;
    }
}
