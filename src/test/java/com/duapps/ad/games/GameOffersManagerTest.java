/*
 * Exercises the game-offer cache and the paged download-ad source behind it under Robolectric,
 * against the inventory that TestSupport serves. Each test starts from a reset SDK and a listener
 * that appends "loaded" or "fail" to events, so the assertions read the order of callbacks as a
 * string. loadOffers is shared with MainSceneInterstitialTest: it stores a sid, initialises the
 * singleton, starts a load and returns once isRefreshing is false, so init must come before
 * loadOffer. The DownloadAdsManager2 tests count arrivals and errors themselves and feed pre-parse
 * results in through local broadcasts.
 */
package com.duapps.ad.games;

import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.TestSupport;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.offerwall.ads.AdsArrivalListener;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOffersManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private GameOffersManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        manager = GameOffersManager.getInstance();
        // JUnit builds a new test instance for each test, so events starts empty and this listener
        // writes only into this test's list.
        manager.setListener(new GameOffersManager.GameOffersListener() {
            @Override public void onOfferLoaded() { events.add("loaded"); }
            @Override public void onOfferLoadFail() { events.add("fail"); }
        });
    }

    /**
     * Writes the interstitial sid straight into the SDK's preferences; commit is synchronous, so
     * the value is stored before the next call can read it.
     */
    public static void setSid(Context context, int sid) {
        context.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SharedPrefsUtils.KEY_MAIN_INTERSTITIAL_SID, sid).commit();
    }

    /** Loads the game offers from the inventory and waits for them. */
    public static void loadOffers(Application app) throws Exception {
        // A load without a stored sid fails, as loadFailsWithoutContextSidOrNetwork shows, so the
        // sid goes in before init and loadOffer.
        setSid(app, 9001);
        GameOffersManager.getInstance().init(app);
        GameOffersManager.getInstance().loadOffer();
        waitFor(() -> !GameOffersManager.getInstance().isRefreshing);
    }

    @Test
    public void loadsOffersWithCoverImagesAndHandsThemOutOldestFirst() throws Exception {
        loadOffers(app);
        assertEquals("[loaded]", events.toString());
        // Of the first ten ads of the page, the 5th and 10th have no cover image.
        assertEquals(8, manager.validAdCount());
        // getOffer removes each ad it returns and hands them out in page order, so two calls take
        // ads 1 and 2 and the count drops from 8 to 6.
        assertEquals("Puzzle 1", manager.getOffer().getAdTitle());
        assertEquals("Racing 2", manager.getOffer().getAdTitle());
        assertEquals(6, manager.validAdCount());
        // A second load answers from the cache.
        manager.loadOffer();
        // The cached ads answer at once, so the second "loaded" is already there without a wait.
        assertEquals("[loaded, loaded]", events.toString());
        // The first load sent the page's ads to the pre-parse; the reload sorts on its results.
        TestSupport.waitForPreParse(app);
        // Six calls take the six ads still cached, and each must return one.
        for (int i = 0; i < 6; i++) {
            assertNotNull(manager.getOffer());
        }
        // Emptying the cache reloads it, the ads whose links were found usable first.
        assertTrue(manager.isRefreshing);
        waitFor(() -> !manager.isRefreshing);
        assertEquals(8, manager.validAdCount());
        // The refill again holds 8 ads, but Runner 3 now comes first because the reload is sorted
        // on the pre-parse results rather than on page order.
        assertEquals("Runner 3", manager.getOffer().getAdTitle());
    }

    @Test
    public void splashOfferRotatesAfterTheLastShownTitle() throws Exception {
        loadOffers(app);
        // No title yet: the first is taken out of the cache.
        assertEquals("Puzzle 1", manager.getSplashOffer().getAdTitle());
        // The first call, with no title stored, removes Puzzle 1, so 8 becomes 7; the later calls
        // only rotate and leave the count at 7.
        assertEquals(7, manager.validAdCount());
        assertEquals("Racing 2", manager.getSplashOffer().getAdTitle());
        assertEquals("Runner 3", manager.getSplashOffer().getAdTitle());
        assertEquals(7, manager.validAdCount());
        // An unknown title, and the last one, wrap to the first.
        SharedPrefsUtils.setSplashLastShowOfferTitle(app, "Camera 7");
        assertEquals("Music 8", manager.getSplashOffer().getAdTitle());
        assertEquals("Puzzle 9", manager.getSplashOffer().getAdTitle());
        // The seven cached ads are 2, 3, 4, 6, 7, 8 and 9, so the call after Puzzle 9 wraps to
        // Racing 2, the first ad left once Puzzle 1 was taken.
        assertEquals("Racing 2", manager.getSplashOffer().getAdTitle());
    }

    @Test
    public void loadFailsWithoutContextSidOrNetwork() throws Exception {
        // Before init there is no context, and the fail arrives before loadOffer returns.
        manager.loadOffer();
        assertEquals("[fail]", events.toString());
        manager.init(app);
        // With a context but no sid, the load still fails at once.
        manager.loadOffer();
        assertEquals("[fail, fail]", events.toString());
        setSid(app, 9001);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the sid stored and no active network, the fail comes asynchronously, which is why
        // the test waits for a third event.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.loadOffer();
        waitFor(() -> events.size() == 3);
        assertEquals("fail", events.get(2));
        assertEquals(0, manager.validAdCount());
        // The failed load leaves the cache empty, and getOffer then returns null.
        assertNull(manager.getOffer());
    }

    /**
     * Counts both callbacks so a test can wait for an exact number of pages or errors.
     */
    private static class Arrivals implements AdsArrivalListener {
        int arrivals;
        int errors;
        @Override public void onAdsArrival() { arrivals++; }
        @Override public void onAdsError() { errors++; }
    }

    @Test
    public void pagesEndAndAnEmptyPageIsNoFill() throws Exception {
        Arrivals listener = new Arrivals();
        DownloadAdsManager2 ads = new DownloadAdsManager2(9001, app, listener);
        assertTrue(ads.canLoadMore());
        ads.loadAds(1);
        waitFor(() -> listener.arrivals == 1);
        // The first page yields 20 valid ads and more pages remain.
        assertEquals(20, ads.getValidCount());
        assertTrue(ads.canLoadMore());
        ads.loadAds(2);
        waitFor(() -> listener.arrivals == 2);
        assertEquals(12, ads.getValidCount());
        // After the second page the count reads 12 and canLoadMore turns false.
        assertFalse(ads.canLoadMore());
        ads.loadAds(3);
        waitFor(() -> listener.errors == 1);
        // Asking for page 3 anyway reports an error and logs the no_dl_ad stat for sid 9001.
        assertTrue(stats().contains("no_dl_ad sid=9001"));
        ads.destroy();
    }

    @Test
    public void aFailedPreParseDropsItsAd() throws Exception {
        Arrivals listener = new Arrivals();
        DownloadAdsManager2 ads = new DownloadAdsManager2(9001, app, listener);
        ads.loadAds(1);
        waitFor(() -> listener.arrivals == 1);
        List<NativeAd> list = ads.getDLAds();
        AdData first = ((NativeAdDLWrapper) list.get(0)).getAdData();
        AdData second = ((NativeAdDLWrapper) list.get(1)).getAdData();
        // A result of type 2 removes the first ad; type 1 for the second keeps it, so it is now at
        // the head and the list is one shorter.
        send(first.id, 2);
        send(second.id, 1);
        List<NativeAd> left = ads.getDLAds();
        assertEquals(list.size() - 1, left.size());
        assertEquals(second, left.get(0).getRealData());
        ads.destroy();
    }

    /**
     * sendBroadcastSync delivers to the registered local receivers before it returns, so the
     * manager has already handled the result when send is done.
     */
    private void send(long id, int type) {
        Intent intent = new Intent("action_notify_preparse_cache_result");
        intent.putExtra("ad_id", id);
        intent.putExtra("parse_result_type", type);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(intent);
    }
}
