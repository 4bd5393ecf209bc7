/*
 * Robolectric tests of the ad wrappers. They cover an interstitial wrapper forwarding each
 * listener event and a policy interleaving interstitial ads with game offers. They check that a
 * rewarded video pays only when watched to the end, or, with the client state off, on a later
 * install. They also cover a pending entry cache with a ten-minute expiry and a banner popup tied
 * to its activity. setUp clears static state these classes keep across tests, and the tests drive
 * the main looper by hand so callbacks run at known points.
 */
package com.admob.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.duapps.ad.TestSupport;
import com.duapps.ad.base.SharedPrefsUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ipl.iplclient.core.ClientState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener appends a short word here, so a whole callback sequence is checked with one
     * string comparison.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // Static fields outlive a single test in the same JVM. The show count, install receiver,
        // pending reward flag, cache singleton and shared rewarded video instance are therefore
        // reset by name before each test, and otherwise an earlier test's count would shift the
        // policy's decisions.
        TestSupport.setStatic("com.admob.ads.InterstitialDisplayPolicy", "showCount", 0);
        TestSupport.setStatic("com.admob.ads.RewardedVideoManager", "installReceiver", null);
        TestSupport.setStatic("com.admob.ads.RewardedVideoManager", "rewardPending", false);
        TestSupport.setStatic("com.admob.ads.PendingAdCache", "instance", null);
        TestSupport.setStatic("com.google.android.gms.ads.MobileAds", "sRewardedVideoAd", null);
        // setup() takes the activity through create, start and resume so it can host dialogs and
        // popups. The controller is kept so the banner test can destroy the activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // One test turns the client state off, and turning it back on keeps that from leaking into
        // the next test.
        ClientState.setEnabled(true);
    }

    /**
     * Runs the tasks posted to the main looper now. Robolectric's paused looper does not run them
     * by itself, so each callback is checked only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Interstitials and rewarded videos both show as the latest dialog, whose body and close views
     * the tests click.
     */
    private static AdDialog dialog() {
        return (AdDialog) ShadowDialog.getLatestDialog();
    }

    private final AdListener recorder = new AdListener() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdLeftApplication() { events.add("left"); }
        @Override public void onAdClosed() { events.add("closed"); }
    };

    @Test
    public void interstitialWrapperForwardsEveryEvent() {
        AdmobInterstitialWrapper wrapper = new AdmobInterstitialWrapper(activity, "unit-1", recorder);
        assertFalse(wrapper.isLoaded());
        // The load's result is checked only after idle() has run the posted tasks.
        wrapper.loadAd(new AdRequest.Builder().build());
        idle();
        assertTrue(wrapper.isLoaded());
        wrapper.show2();
        dialog().body.performClick();
        dialog().close.performClick();
        idle();
        // Clicking the body gives left and clicking close gives closed, both after the opened that
        // show2 produced.
        assertEquals("[loaded, opened, left, closed]", events.toString());

        events.clear();
        // An empty unit id makes the load fail with error code 1 rather than load.
        new AdmobInterstitialWrapper(activity, "", recorder).loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals("[failed 1]", events.toString());
    }

    @Test
    public void policyAlternatesAdsAndGameOffersByTheConfiguredCounts() {
        // With no setting stored, the first decision is an ad.
        assertEquals(InterstitialDisplayPolicy.DisplayDecision.SHOW_AD, InterstitialDisplayPolicy.getDisplayDecision(app));
        // The setting "2,1" gives two ads then one game offer, so six calls give AAOAAO. commit()
        // writes synchronously, so the next call already reads it.
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SharedPrefsUtils.KEY_INTERSTITIAL_AD_WITH_OFFER, "2,1").commit();
        StringBuilder decisions = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            decisions.append(InterstitialDisplayPolicy.getDisplayDecision(app) == InterstitialDisplayPolicy.DisplayDecision.SHOW_AD ? 'A' : 'O');
        }
        assertEquals("AAOAAO", decisions.toString());
    }

    private RewardedVideoAdListener rewardRecorder() {
        return new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded() { events.add("loaded"); }
            @Override public void onRewardedVideoAdOpened() { events.add("opened"); }
            @Override public void onRewardedVideoStarted() { events.add("started"); }
            @Override public void onRewardedVideoAdClosed() { events.add("closed"); }
            @Override public void onRewarded(RewardItem reward) { events.add("rewarded " + reward.getAmount()); }
            @Override public void onRewardedVideoAdLeftApplication() { events.add("left"); }
            @Override public void onRewardedVideoAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
            @Override public void onRewardedVideoCompleted() { events.add("completed"); }
        };
    }

    private void showVideo() {
        RewardedVideoManager.loadAd(new AdRequest.Builder().build());
        idle();
        assertTrue(RewardedVideoManager.isLoaded());
        RewardedVideoManager.show();
    }

    @Test
    public void rewardedVideoPaysOnlyWhenWatchedToTheEnd() {
        assertFalse(RewardedVideoManager.isLoaded());
        RewardedVideoManager.init(activity, "reward-1", rewardRecorder());
        showVideo();
        // Advancing the clock by the full play time lets the video reach its end before it is
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.PLAY_MS));
        dialog().close.performClick();
        idle();
        assertEquals("[loaded, opened, started, completed, rewarded 1, closed]", events.toString());

        events.clear();
        showVideo();
        // Here close comes before the play time has passed, so the later clock advance produces
        // neither completed nor a reward, only closed.
        dialog().close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.PLAY_MS));
        assertEquals("[loaded, opened, started, closed]", events.toString());
    }

    private void install(String pkg) {
        // Sends the broadcast the system sends for a newly added package, then idles so registered
        // receivers get it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void withAdsDisabledTheRewardWaitsForAnInstall() {
        ClientState.setEnabled(false);
        RewardedVideoManager.init(activity, "reward-1", rewardRecorder());
        // An install before the video is shown pays nothing; no reward appears among the events
        // that follow.
        install("com.example.before");
        showVideo();
        // With the client state off, the video still completes, but no reward is recorded yet; the
        // body click adds left.
        dialog().body.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.PLAY_MS));
        assertEquals("[loaded, opened, started, left, completed]", events.toString());
        // The first install after the watched video delivers the reward.
        install("com.example.puzzle1");
        assertEquals("rewarded 1", events.get(events.size() - 1));
        // One install pays one reward.
        install("com.example.racing2");
        // The five earlier events plus rewarded 1 make six, so the second install added nothing.
        assertEquals(6, events.size());
    }

    @Test
    public void pendingEntriesMatchByKeyThenAnyAndExpireAfterTenMinutes() {
        PendingAdCache cache = PendingAdCache.getInstance();
        assertFalse(cache.consumeEntry("a"));
        // After adding key a twice, a can be consumed only once, and a consume for b fails.
        cache.addEntry("a");
        cache.addEntry("a");
        assertFalse(cache.consumeEntry("b"));
        assertTrue(cache.consumeEntry("a"));
        assertFalse(cache.consumeEntry("a"));
        cache.addUnkeyedEntry();
        // An unkeyed entry matches whatever key is asked for.
        assertTrue(cache.consumeEntry("anything"));
        cache.addUnkeyedEntry();
        // After ten minutes on the shadow clock the unkeyed entry no longer matches, not even a
        // null key.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertFalse(cache.consumeEntry(null));
    }

    @Test
    public void bannerLoadsAndShowsAtTheBottom() {
        FacebookBannerHolder banner = new FacebookBannerHolder(activity, AdSize.BANNER_HEIGHT_50, "banner-1");
        List<Ad> clicks = new ArrayList<>();
        banner.setAdListener(new com.facebook.ads.AdListener() {
            @Override public void onError(Ad ad, AdError adError) { events.add("error " + adError.getErrorCode()); }
            @Override public void onAdLoaded(Ad ad) { events.add("loaded " + ad.getPlacementId()); }
            @Override public void onAdClicked(Ad ad) { clicks.add(ad); }
            @Override public void onLoggingImpression(Ad ad) { events.add("impression"); }
        });
        banner.loadAd();
        idle();
        banner.show();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup sits at the bottom, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        AdView view = (AdView) popup.getContentView();
        // The AdView's text carries the placement id given to the holder.
        assertEquals("Banner ad banner-1", view.getText().toString());
        view.performClick();
        // The click listener receives the AdView itself as its Ad.
        assertSame(view, clicks.get(0));
        // Clicks go to their own list, so events hold only the load and the impression.
        assertEquals("[loaded banner-1, impression]", events.toString());
        // Showing again adds no second popup.
        banner.show();
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
        // The banner goes with its activity.
        controller.pause().stop().destroy();
        assertFalse(popup.isShowing());
    }
}
