/*
 * Tests AdManager's interstitial, rewarded-video and banner flows, and AnalyticsTracker's event
 * times. The checks read the messages sent to Unity and the analytics events from their log tags.
 * setUp clears the static singletons and the interstitial show count, then binds a fresh AdManager
 * to a new UnityPlayerActivity, so no test sees ads loaded or counted by another.
 */
package net.lanrabex.game.ballbattle.ads;

import static com.duapps.ad.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.PopupWindow;

import com.duapps.ad.TestSupport;
import com.google.android.gms.ads.AdDialog;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdManager ads;

    @Before
    public void setUp() throws Exception {
        // These static fields would otherwise keep the previous test's manager, tracker,
        // rewarded-video ad and show count.
        TestSupport.setStatic("net.lanrabex.game.ballbattle.ads.AdManager", "instance", null);
        TestSupport.setStatic("net.lanrabex.game.ballbattle.ads.AnalyticsTracker", "instance", null);
        TestSupport.setStatic("com.google.android.gms.ads.MobileAds", "sRewardedVideoAd", null);
        TestSupport.setStatic("com.admob.ads.InterstitialDisplayPolicy", "showCount", 0);
        ads = AdManager.getInstance(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock; that is enough for load
        // callbacks posted with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdDialog dialog() {
        return (AdDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void interstitialShowsReportsAndReloadsAfterClose() {
        assertFalse(ads.isInterstitialReady());
        ads.loadInterstitial();
        idle();
        assertTrue(ads.isInterstitialReady());
        ads.showInterstitial();
        assertTrue(dialog().body.getText().toString().contains("ballbattle-interstitial"));
        // Showing the interstitial uses up the loaded ad, so it stays not ready until the close
        // sets off a new load.
        assertFalse(ads.isInterstitialReady());
        dialog().body.performClick();
        dialog().close.performClick();
        idle();
        // Clicking the body records ad_interstitial_click once. Closing the dialog sends the close
        // message to Unity and reloads, which is why the ad is ready again after idle().
        assertEquals("[Player.InterstitialCloseCalledBack()]", logs(UnityPlayer.TAG).toString());
        assertEquals("[ad_interstitial_show times=1, ad_interstitial_click times=1]",
                logs(FirebaseAnalytics.TAG).toString());
        assertTrue(ads.isInterstitialReady());
    }

    @Test
    public void rewardedVideoTellsUnityOfSuccessOrFail() {
        ads.loadRewardAd();
        idle();
        assertTrue(ads.isRewardReady());
        ads.showRewardAd("watch_video", "continue_button");
        // The first show runs for the full play time before closing and gives rewardSuccess. The
        // second is clicked and closed at once and gives rewardFail. Both shows first send
        // setAdsOpened and hideContinueButton.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.PLAY_MS));
        dialog().close.performClick();
        idle();
        assertTrue(ads.isRewardReady());
        ads.showRewardAd("watch_video", "continue_button");
        dialog().body.performClick();
        dialog().close.performClick();
        idle();
        assertEquals("[Player.setAdsOpened(), Player.hideContinueButton(), Player.rewardSuccess(), "
                + "Player.setAdsOpened(), Player.hideContinueButton(), Player.rewardFail()]",
                logs(UnityPlayer.TAG).toString());
        // watch_video is logged on each show, and continue_button only once across the two shows.
        assertEquals("[watch_video times=1, watch_video times=1, continue_button times=1]",
                logs(FirebaseAnalytics.TAG).toString());
    }

    @Test
    public void bannerShowsAtTheBottomAndReportsClicks() {
        // Calling showBanner before any load shows nothing and leaves the banner not ready.
        ads.showBanner();
        assertFalse(ads.isBannerReady());
        ads.loadBannerAd();
        idle();
        assertTrue(ads.isBannerReady());
        ads.showBanner();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A click on the popup's content view is what logs ad_banner_click.
        popup.getContentView().performClick();
        assertEquals("[ad_banner_show times=1, ad_banner_click times=1]", logs(FirebaseAnalytics.TAG).toString());
    }

    @Test
    public void analyticsEventsCarryTheirTimes() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(app);
        tracker.sendRemoteEvent("level_start");
        tracker.sendRemoteEventWithTime("level_time", 12.5f);
        // A plain event is logged with times=1, while the timed event carries its float value,
        // here 12.5.
        assertEquals("[level_start times=1, level_time times=12.5]", logs(FirebaseAnalytics.TAG).toString());
    }
}
