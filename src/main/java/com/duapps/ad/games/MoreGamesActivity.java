/*
 * Shows the game offers in a list that starts empty and grows as ads arrive. The sid comes from
 * the shared-prefs helper, and nothing is loaded when it is not positive. Ads are requested from
 * the offer list once, and each arrival is appended to the adapter. On destroy the manager, if one
 * was made, and then the adapter are released.
 */
package com.duapps.ad.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.duapps.ad.R;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;

import java.util.ArrayList;

/**
 * Lists the game offers (the DU offer list of the game-offer sid), ranked; a tap on one opens it.
 */
public class MoreGamesActivity extends Activity {

    private MoreGamesAdapter mAdapter;
    private DownloadAdsManager2 mDownloadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duapps_ad_more_games);
        // The adapter starts with an empty list so the ListView can be bound before any ads exist.
        mAdapter = new MoreGamesAdapter(this, new ArrayList<NativeAd>());
        ((ListView) findViewById(R.id.more_games_list)).setAdapter(mAdapter);
        int sid = SharedPrefsUtils.getMainInterstitialSid(this);
        // With a sid of 0 or less no manager is made and the list stays empty.
        if (sid > 0) {
            mDownloadAds = new DownloadAdsManager2(sid, this, new AdsArrivalListener() {
                @Override
                public void onAdsArrival() {
                    // Adds the manager's current ads to the adapter; an error leaves the list
                    // unchanged.
                    mAdapter.addData(mDownloadAds.getDLAds());
                }

                @Override
                public void onAdsError() {
                }
            });
            mDownloadAds.loadAds(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is null when the sid was not positive.
        if (mDownloadAds != null) {
            mDownloadAds.destroy();
        }
        mAdapter.onDestroy();
    }
}
