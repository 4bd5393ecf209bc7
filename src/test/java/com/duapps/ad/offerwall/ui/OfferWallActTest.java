/*
 * Drives the offer wall activity under Robolectric with native graphics: its three tabs, the
 * blocks and list that each tab's page fills, paging to the end, the loading view's error and
 * retry, incentive points and tab switching. open builds the intent for the wall, and the helpers
 * find the selected page's ListView, count its rows and fire its scroll listener to ask for the
 * next page. Several states are saved with screenshot. The last test checks TopicFourItemsView
 * alone, refilled with fewer ads.
 */
package com.duapps.ad.offerwall.ui;

import static com.duapps.ad.TestSupport.screenshot;
import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.toolStats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.TestSupport;
import com.duapps.ad.appaddtracker.AdTracker;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferWallActTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // AdTracker is reset as well, so rewarded packages recorded by the incentive test do not
        // reach the other tests.
        TestSupport.resetSingletons("com.duapps.ad.appaddtracker.AdTracker");
    }

    /** Opens the wall as GameAdManager.showOfferWall does. */
    private OfferWallAct open(int tab, int rate) {
        Intent intent = new Intent(app, OfferWallAct.class);
        // As the tests use it, tab 0 is recommend, 1 is games and 2 is apps.
        intent.putExtra("pid", 30);
        intent.putExtra("select_tab_id", tab);
        // A rate of zero leaves out all three incentive extras; a positive rate turns incentive
        // mode on with that many points per offer.
        if (rate > 0) {
            intent.putExtra("is_incentive", true);
            intent.putExtra("point_rate", rate);
            intent.putExtra("is_show_action", true);
        }
        return Robolectric.buildActivity(OfferWallAct.class, intent).setup().get();
    }

    /** The list of the selected tab's page, wherever a page change has scrolled to. */
    private static ListView list(OfferWallAct act) {
        ViewPager pager = act.findViewById(R.id.viewpager);
        // The pager's child order need not match page order, so the page is found by its left
        // edge, page n sitting at n times its width; the first child is kept if none matches.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * child.getWidth()) {
                page = child;
            }
        }
        return page.findViewById(R.id.duapps_ad_offer_wall_lv);
    }

    /** Rows of the list, less its header and footer. */
    private static int rows(ListView lv) {
        // The blocks sit in the header and the paging footer at the end, so only the ad rows are
        // left.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void scrollToEnd(ListView lv) throws Exception {
        // The scroll listener is held in a private AbsListView field, so reflection reads it; an
        // onScroll with every item visible followed by the idle state looks like a scroll to the
        // bottom.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(lv);
        listener.onScroll(lv, 0, lv.getCount(), lv.getCount());
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void gamesTabFillsItsBlocksThenPagesTheListToTheEnd() throws Exception {
        OfferWallAct act = open(1, 0);
        ListView lv = list(act);
        waitFor(() -> rows(lv) > 0);
        assertEquals(1, act.getCurrentItem());
        // The blocks of four and six take the first ten ads of the page of twenty.
        assertEquals(10, rows(lv));
        // Puzzle 1 opens the block of four, and Racing 10, the tenth ad, ends the block of six.
        assertEquals("Puzzle 1", text(lv, R.id.item1_tv));
        assertEquals("Racing 10", text(lv, R.id.item6_tv));
        assertTrue(lv.findViewById(R.id.item6).isShown());
        // Without incentive extras the points badge is gone.
        assertEquals(View.GONE, lv.findViewById(R.id.item1_btn_point).getVisibility());
        assertTrue(stats().stream().anyMatch(l -> l.startsWith("offer_wall_data_g sid=30002")));
        // pos counts from zero, so Racing 10, the tenth ad, logs pos=9.
        assertTrue(toolStats().contains("ad_show id=1010 pkg=com.example.racing10 pos=9"));
        screenshot(act, "offer_wall_games");

        scrollToEnd(lv);
        // The second page adds 12 rows: 10 + 12 = 22.
        waitFor(() -> rows(lv) == 22);
        scrollToEnd(lv);
        // A further scroll finds no more pages; the footer reaches option 3 with "No more apps",
        // and the count stays at 22.
        waitFor(() -> footer(lv).getFooterViewOptions() == 3);
        assertEquals("No more apps", footer(lv).getText().toString());
        assertEquals(22, rows(lv));
    }

    private static PullUpForMore footer(ListView lv) {
        // In a list with a footer, the last position is that footer, so the adapter returns the
        // PullUpForMore view.
        return (PullUpForMore) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    @Test
    public void recommendTabShowsTheBannerWithItsIndicatorAndAClickOpensTheStore() throws Exception {
        ToolboxLicenseManager.getInstance(app).saveFacebookId(30, "fb-wall");
        OfferWallAct act = open(0, 0);
        ListView lv = list(act);
        waitFor(() -> rows(lv) > 0);
        // Banner 1, four and six: 11 ads in the header, the other 9 of the page in the list.
        assertEquals(9, rows(lv));
        // The banner's indicator is filled asynchronously, so its child count is waited for.
        waitFor(() -> ((android.view.ViewGroup) lv.findViewById(R.id.indicator)).getChildCount() == 2);
        // The banner takes Puzzle 1, so the block of four starts with Racing 2.
        assertEquals("Racing 2", text(lv, R.id.item1_tv));
        screenshot(act, "offer_wall_recommend");

        lv.findViewById(R.id.item1).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.racing2", store.getDataString());
        // The position is offset by the header count, so this clicks the first row, which holds
        // the twelfth ad, Chess 12.
        lv.performItemClick(lv.getChildAt(0), lv.getHeaderViewsCount(), 0);
        assertEquals("market://details?id=com.example.chess12",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutNetworkTheErrorShowsAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        OfferWallAct act = open(2, 0);
        ListView lv = list(act);
        LoadingView loading = ((View) lv.getParent()).findViewById(R.id.duapps_ad_offer_wall_loading);
        // The loading view reaches state 2 with its retry text; in the timeout test, state 1 is
        // the loading state.
        waitFor(() -> loading.getState() == 2);
        assertEquals("Loading failed. Tap to retry.", loading.getText().toString());
        assertTrue(stats().stream().anyMatch(l -> l.startsWith("offer_wall_no_data_a code=1 sid=30003")));
        screenshot(act, "offer_wall_apps_error");
        shadowOf(cm).setActiveNetworkInfo(network);
        loading.performClick();
        // With the network back, the retry fills the apps page with ten rows and hides the loading
        // view.
        waitFor(() -> rows(lv) == 10);
        assertEquals(View.GONE, loading.getVisibility());
        screenshot(act, "offer_wall_apps");
    }

    @Test
    public void incentiveModeShowsPointsAndLeavesOutRewardedApps() throws Exception {
        AdTracker.getInstance().init(app);
        AdTracker.getInstance().onAdClicked("com.example.puzzle1");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle1")));
        // The click and then the install make puzzle1 rewarded before the wall opens, so the games
        // tab has to leave it out.
        waitFor(() -> AdTracker.getInstance().isRewarded("com.example.puzzle1"));
        OfferWallAct act = open(1, 30);
        ListView lv = list(act);
        waitFor(() -> rows(lv) > 0);
        // With Puzzle 1 left out, Racing 2 heads the first block.
        assertEquals("Racing 2", text(lv, R.id.item1_tv));
        // The badge shows "+" followed by the rate passed to open.
        assertEquals("+30", text(lv, R.id.item1_btn_point));
        assertEquals(View.VISIBLE, lv.findViewById(R.id.item1_btn_point_unit).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.offer_wall_points).getVisibility());
        // At 320dp a quarter of the block holds "Install", and the points on one line with the whole coin.
        screenshot(act, "offer_wall_games_incentive");
        assertEquals("Install", text(lv, R.id.item4_btn));
        assertEquals(1, ((TextView) lv.findViewById(R.id.item4_btn_point)).getLineCount());
        View unit = lv.findViewById(R.id.item4_btn_point_unit);
        assertTrue(unit.getRight() <= ((View) unit.getParent()).getWidth());
        // A click in incentive mode is tracked; the install then makes the app rewarded.
        lv.findViewById(R.id.item1).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racing2")));
        waitFor(() -> AdTracker.getInstance().isRewarded("com.example.racing2"));
    }

    @Test
    public void switchingTabsTellsTheFragments() throws Exception {
        OfferWallAct act = open(1, 0);
        ViewPager pager = act.findViewById(R.id.viewpager);
        waitFor(() -> rows(list(act)) > 0);
        act.findViewById(R.id.tab_apps).performClick();
        // Clicking the Apps tab moves the pager to item 2, and the selected state of both tab
        // views follows.
        waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(act.findViewById(R.id.tab_apps).isSelected());
        assertFalse(act.findViewById(R.id.tab_games).isSelected());
        // The Apps tab starts its first load when it is selected.
        waitFor(() -> stats().stream().anyMatch(l -> l.startsWith("offer_wall_data_a sid=30003")));
        // list(act) now finds the apps page by its left edge.
        assertEquals(10, rows(list(act)));
    }

    @Test
    public void aLoadThatTimesOutShowsTheErrorAndItsRetryAsksAgain() throws Exception {
        // holdServer keeps requests from being answered until it is closed; try-with-resources
        // releases it even when an assertion fails.
        try (AutoCloseable server = TestSupport.holdServer(app)) {
            OfferWallAct act = open(1, 0);
            LoadingView loading = ((View) list(act).getParent()).findViewById(R.id.duapps_ad_offer_wall_loading);
            waitFor(() -> loading.getState() == 1);
            // Ten seconds of looper time are enough for the pending request's timeout to run and
            // show the error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(2, loading.getState());
            loading.performClick();
            // The click returns to loading at once, without idling the looper.
            assertEquals(1, loading.getState());
            // The retry's own request times out as well while the server still holds it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(2, loading.getState());
        }
    }

    @Test
    public void aBlockFilledAgainWithFewerAdsHidesTheSlotsLeftOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopicFourItemsView block = new TopicFourItemsView(activity);
        block.setData(ads(4));
        block.createView();
        block.setData(ads(2));
        block.refresh();
        // A block refilled with fewer ads keeps its used slots visible and makes the rest
        // INVISIBLE rather than GONE, so the block keeps its layout.
        assertEquals(View.VISIBLE, block.findViewById(R.id.item2).getVisibility());
        assertEquals(View.INVISIBLE, block.findViewById(R.id.item3).getVisibility());
        assertEquals(View.INVISIBLE, block.findViewById(R.id.item4).getVisibility());
    }

    /**
     * Builds minimal ads with only an id, package and name, numbered from 1 and wrapped for the
     * offerwall.
     */
    private List<NativeAd> ads(int count) {
        List<NativeAd> ads = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            AdData data = new AdData();
            data.id = i;
            data.pkgName = "com.example.app" + i;
            data.name = "App " + i;
            ads.add(new NativeAdDLWrapper(app, data, null, "offerwall"));
        }
        return ads;
    }
}
