/*
 * Hosts three tab fragments in a ViewPager and keeps the tab buttons' selected state in step with
 * the page. onCreate reads the extras and sets the incentive config before building the pager. It
 * creates each tab with the pid and its position and opens on the requested tab. On a page change
 * the old tab is told it is deselected before the new one is selected. Tabs query the current page
 * through getCurrentItem.
 */
package com.duapps.ad.offerwall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.appaddtracker.OfferWallIncentiveConfig;

/**
 * The offer wall: Recommend, Games and Apps tabs in a pager. Extras: "pid", "select_tab_id" (the
 * tab to open on), and for incentive mode "is_incentive", "point_rate" and "is_show_action".
 */
public class OfferWallAct extends FragmentActivity implements TabFragment.ITabFragmentHost {

    private static final int[] TAB_IDS = {R.id.tab_recommend, R.id.tab_games, R.id.tab_apps};

    /**
     * An entry stays null until the adapter builds that tab, hence the null checks in
     * onPageSelected.
     */
    private final TabFragment[] mTabs = new TabFragment[TAB_IDS.length];
    private ViewPager mViewPager;
    private int mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras an empty bundle gives pid 0, tab 0 and no incentive.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Set before the points label reads isInCentive.
        OfferWallIncentiveConfig.init(extras.getBoolean("is_incentive"), extras.getInt("point_rate"),
                extras.getBoolean("is_show_action"));
        AdTracker.getInstance().init(this);
        setContentView(R.layout.duapps_ad_offer_wall_act);
        TextView points = (TextView) findViewById(R.id.offer_wall_points);
        points.setVisibility(OfferWallIncentiveConfig.isInCentive() ? View.VISIBLE : View.GONE);
        // A point_rate of 5 gives "+5 points an app"; the text is set even when the label is
        // hidden.
        points.setText("+" + extras.getInt("point_rate") + " points an app");

        final int pid = extras.getInt("pid");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 map to Recommend, Games and Apps, in the order of TAB_IDS.
                TabFragment tab = position == 0 ? new RecommendFragment()
                        : position == 1 ? new GamesFragment() : new AppsFragment();
                Bundle args = new Bundle();
                args.putInt("pid", pid);
                args.putInt("pos", position);
                tab.setArguments(args);
                mTabs[position] = tab;
                return tab;
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        // A limit of 2 keeps all three pages attached, so none is torn down when it is not
        // adjacent.
        mViewPager.setOffscreenPageLimit(TAB_IDS.length - 1);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            // Each button selects the page at its own index.
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old tab is notified before mSelected moves on.
                if (mTabs[mSelected] != null) {
                    mTabs[mSelected].onSelected(false);
                }
                mSelected = position;
                markTab();
                if (mTabs[position] != null) {
                    mTabs[position].onSelected(true);
                }
            }
        });
        // Clamped to the tabs; 5 becomes 2 and -1 becomes 0.
        mSelected = Math.max(0, Math.min(TAB_IDS.length - 1, extras.getInt("select_tab_id")));
        mViewPager.setCurrentItem(mSelected);
        // Called directly because onPageSelected does not fire when the start tab is already 0.
        markTab();
    }

    private void markTab() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == mSelected);
        }
    }

    @Override
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }
}
