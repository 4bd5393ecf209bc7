/*
 * Tests InterstitialAd and its Facebook and AdMob channel caches under Robolectric: loading,
 * showing, passing channel events to the listener, id rotation, expiry, batch loads, failures and
 * the interval rules. Before each test, setUp clears the SDK singletons and the last show time and
 * builds a fresh activity. A test saves the channel ids for a pid in ToolboxLicenseManager, then
 * calls loaded(pid), which returns after the first listener callback, success or failure. Shown
 * ads are read from the latest AdDialog, whose body text names the unit id that served them, and
 * from the stats and tool stats log lines.
 */
package com.duapps.ad;

import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.toolStats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.duapps.ad.admobInterstitial.AdmobInterstitialCacheManager;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.ToolboxLicenseManager;
import com.duapps.ad.entity.strategy.BaseChannel;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.fbInterstitial.FacebookInterstitialCache;
import com.duapps.ad.fbInterstitial.FacebookInterstitialCacheManager;
import com.duapps.ad.fbInterstitial.FacebookInterstitialWrapper;
import com.duapps.ad.games.AdIntervalManager;
import com.duapps.ad.games.GameOffersManagerTest;
import com.google.android.gms.ads.AdDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * Records each callback as a word in events, so the tests compare the exact order of receive,
     * present, click, dismiss and fail codes.
     */
    private final InterstitialListener listener = new InterstitialListener() {
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdDismissed() { events.add("dismiss"); }
        @Override public void onAdFail(int errorCode) { events.add("fail " + errorCode); }
        @Override public void onAdPresent() { events.add("present"); }
        @Override public void onAdReceive() { events.add("receive"); }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        TestSupport.setStatic("com.duapps.ad.InterstitialAd", "sLastInterAdShowTime", 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits for any first callback, so a failed load also returns and callers check what events
     * holds.
     */
    private InterstitialAd loaded(int pid) throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, pid);
        ad.setInterstitialListener(listener);
        ad.load();
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    private static AdDialog shownDialog() {
        return (AdDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadsShowsAndPassesOnTheChannelsEvents() throws Exception {
        // Both channels have ids for pid 7; the dialog text shows that the Facebook channel's
        // first id, "fb-a", served this load.
        ToolboxLicenseManager.getInstance(app).saveFbisidsId(7, Arrays.asList("fb-a", "fb-b"));
        ToolboxLicenseManager.getInstance(app).saveAdisidsId(7, Arrays.asList("am-a", "am-b"));
        InterstitialAd ad = loaded(7);
        assertEquals("[receive]", events.toString());
        ad.show();
        AdDialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.body.getText().toString().contains("fb-a"));
        assertEquals("[receive, present]", events.toString());
        dialog.body.performClick();
        dialog.close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[receive, present, click, dismiss]", events.toString());
        // A show sets the last show time, which the interval checks later read.
        assertTrue(InterstitialAd.getLashInterAdShowTime() > 0);
        assertTrue(stats().stream().anyMatch(line -> line.startsWith("fb_interstitial_end code=200 sid=7")));
        assertTrue(stats().contains("fb_interstitial_get result=OK sid=7"));
        assertEquals(Arrays.asList("fb_interstitial_show sid=7", "fb_interstitial_click sid=7", "fb_interstitial_close sid=7"),
                toolStats());
        // A second show within the same second is held back.
        events.clear();
        ad.show();
        assertTrue(events.isEmpty());
    }

    @Test
    public void channelsUseTheirIdsInTurnAndDropExpiredAds() throws Exception {
        // An AdMob channel with two ids; each refresh loads one ad, and three rounds show the ids
        // in turn, going back to "am-a" after "am-b".
        AdmobInterstitialCacheManager admob = new AdmobInterstitialCacheManager(activity, 7, 0,
                Arrays.asList("am-a", "am-b"), "admobis");
        for (String id : new String[] {"am-a", "am-b", "am-a"}) {
            admob.refresh(true);
            waitFor(() -> admob.getValidCount() == 1);
            admob.poll().registerViewForInteraction(null);
            assertTrue(shownDialog().body.getText().toString().contains(id));
        }
        // With all three ads taken the poll returns null, and a "result=FAIL" get line for sid 7
        // is among the stats.
        assertNull(admob.poll());
        assertTrue(stats().contains("admob_interstitial_get result=FAIL sid=7"));

        FacebookInterstitialCacheManager fb = new FacebookInterstitialCacheManager(activity, 7, 0,
                Arrays.asList("fb-a"), "fbis");
        FacebookInterstitialWrapper expired = new FacebookInterstitialWrapper(activity, 7, null);
        Field created = FacebookInterstitialWrapper.class.getDeclaredField("createTime");
        created.setAccessible(true);
        // Backdates the wrapper by 31 minutes (31 × 60 × 1000 = 1,860,000 ms), so the cache must
        // not count it as valid.
        created.setLong(expired, System.currentTimeMillis() - 31 * 60 * 1000);
        Field cacheField = FacebookInterstitialCacheManager.class.getDeclaredField("mAdCache");
        cacheField.setAccessible(true);
        FacebookInterstitialCache cache = (FacebookInterstitialCache) cacheField.get(fb);
        // The expired ad is pushed straight into the private cache, skipping a load, so the valid
        // count of 0 comes from the expiry check alone.
        cache.push(expired);
        assertEquals(0, fb.getValidCount());
        fb.refresh(true);
        waitFor(() -> fb.getValidCount() == 1);
        NativeAd polled = fb.poll();
        assertTrue(polled.isValid());
        // Polling hands out the one fresh ad, and the valid count drops back to 0.
        assertEquals(0, fb.getValidCount());
    }

    @Test
    public void aBatchOfTwoKeepsEachLoadedAd() throws Exception {
        // The extra argument 2 sets both channels to keep two ads per refresh; polls serve them in
        // id order, so the shared index runs over am-a, am-b, fb-a, fb-b.
        List<BaseChannel<NativeAd>> channels = Arrays.asList(
                new AdmobInterstitialCacheManager(activity, 7, 0, 2, Arrays.asList("am-a", "am-b"), "admobis"),
                new FacebookInterstitialCacheManager(activity, 7, 0, 2, Arrays.asList("fb-a", "fb-b"), "fbis"));
        String[] ids = {"am-a", "am-b", "fb-a", "fb-b"};
        int shown = 0;
        for (BaseChannel<NativeAd> channel : channels) {
            channel.refresh(true);
            waitFor(() -> channel.getValidCount() == 2);
            for (int i = 0; i < 2; i++) {
                channel.poll().registerViewForInteraction(null);
                assertTrue(shownDialog().body.getText().toString().contains(ids[shown++]));
            }
        }
    }

    @Test
    public void loadFailsWithNoIdsAnEmptyIdOrNoNetwork() throws Exception {
        // Pid 8 has no saved ids, so the load fails with 1001.
        loaded(8);
        assertEquals("[fail 1001]", events.toString());
        events.clear();
        // An empty first AdMob id also fails with 1001, and an end line with code=1 for sid 9 is
        // logged.
        ToolboxLicenseManager.getInstance(app).saveAdisidsId(9, Arrays.asList("", "am-b"));
        loaded(9);
        assertEquals("[fail 1001]", events.toString());
        assertTrue(stats().stream().anyMatch(line -> line.startsWith("admob_interstitial_end code=1 sid=9")));
        events.clear();
        ToolboxLicenseManager.getInstance(app).saveFbisidsId(10, Arrays.asList("fb-a"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pid 10 fails with 1000 even though it has a Facebook id.
        shadowOf(cm).setActiveNetworkInfo(null);
        loaded(10);
        assertEquals("[fail 1000]", events.toString());
    }

    private void setConfig(String key, String value) {
        // commit() writes at once, so the SDK reads the value on its next prefs lookup in this
        // test.
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void intervalLimitsHoldAndTheGameOfferTakesItsTurn() throws Exception {
        GameOffersManagerTest.loadOffers(app);
        ToolboxLicenseManager.getInstance(app).saveFbisidsId(7, Arrays.asList("fb-a"));
        setConfig(SharedPrefsUtils.KEY_INTERSTITIAL_AD_WITH_OFFER, "1,1");
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SharedPrefsUtils.KEY_INTER_AD_NEW_USER_INTERVAL, 1).commit();
        InterstitialAd ad = loaded(7);
        // The first show of a new user is held back.
        ad.show();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ad.show();
        shownDialog().close.performClick();
        // One shown ad is counted, and the interval limit now applies to the next show.
        assertEquals(1, SharedPrefsUtils.getInterstitialAdShowCount(app));
        assertTrue(AdIntervalManager.isIntersAdIntervalLimit(app));
        Thread.sleep(1000);
        // After the one-second gap, this show opens the game offer popup in place of an
        // interstitial and sets the show count back to 0.
        ad.show();
        TestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(0, SharedPrefsUtils.getInterstitialAdShowCount(app));
        assertTrue(stats().contains("game_offer_show"));
    }
}
