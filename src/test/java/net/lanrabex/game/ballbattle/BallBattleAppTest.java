/*
 * Robolectric tests of the application's startup and of the splash screen that leads into the
 * game. Each splash test writes its ad settings to the SDK's shared preferences and then builds
 * the splash from a launcher intent. It waits for the ad area to fill and then checks, through
 * assertEntersGameOnce, that exactly one UnityPlayerActivity start follows. The SDK singletons and
 * the static ProsHelper switch outlive a single test, so setUp and tearDown reset them.
 */
package net.lanrabex.game.ballbattle;

import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.apps.pros.ProsHelper;
import com.duapps.ad.GameEventJSONParser;
import com.duapps.ad.TestSupport;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.games.GameOffersManagerTest;
import com.unity3d.player.UnityPlayerActivity;

import net.lanrabex.game.ballbattle.ads.AdConfig;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BallBattleAppTest {

    /**
     * The application Robolectric built from the manifest; its onCreate has already run before any
     * test method starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the two SDK singletons named here before every test, so a request manager or
        // pre-parse cache made in one test does not carry into the next.
        TestSupport.resetSingletons("com.duapps.ad.base.ToolboxRequestManager",
                "com.duapps.ad.base.PreParseCacheParser");
    }

    @After
    public void tearDown() {
        // ProsHelper keeps its switch in a static field, so leaving it on would stop the SDK start
        // in every later test.
        ProsHelper.setEnabled(false);
    }

    /**
     * Starts a second application object the way the framework does: first the base context is
     * attached, then onCreate runs.
     */
    private static void startApp(BallBattleApplication application, Context base) throws Exception {
        // attachBaseContext is protected on ContextWrapper, so reflection is the only way to call
        // it from here.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(application, base);
        application.onCreate();
    }

    @Test
    public void appStartsTheSdkWithItsStringsUnlessProsHelperIsEnabled() throws Exception {
        assertTrue(app instanceof BallBattleApplication);
        assertEquals(131002, GameEventJSONParser.sStartGameId);
        assertEquals(131003, GameEventJSONParser.sExitGameId);
        assertFalse(AdConfig.debugEnabled);

        // Sets both values away from what a start writes, so the second start shows which of them
        // it touches: the game id stays 0, because the SDK did not start, while the debug flag is
        // still forced back to false.
        GameEventJSONParser.sStartGameId = 0;
        AdConfig.debugEnabled = true;
        ProsHelper.setEnabled(true);
        startApp(new BallBattleApplication(), app.getBaseContext());
        assertEquals(0, GameEventJSONParser.sStartGameId);
        assertFalse(AdConfig.debugEnabled);
    }

    /** Gives the splash time to load its ad however slow the machine is. */
    private void waitLongForAds() {
        // A 60-second load wait keeps the splash from giving up before its ad arrives.
        setInt(SharedPrefsUtils.KEY_SPLASH_AD_LOAD_WAIT_TIME_SECOND, 60);
    }

    private ActivityController<GameSplashActivity> splash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, GameSplashActivity.class);
        // setup() takes the activity through create, start and resume, as a launch from the home
        // screen would.
        return Robolectric.buildActivity(GameSplashActivity.class, launcher).setup();
    }

    private void setInt(String key, int value) {
        // commit() writes synchronously, so the value is already in the preferences when the
        // splash reads it.
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** The splash's ad area once it shows something. */
    private static ViewGroup adBody(GameSplashActivity activity) throws Exception {
        ViewGroup body = activity.findViewById(com.duapps.ad.R.id.splash_ad_body);
        // Blocks until the ad view has been added, because the ad reaches the body asynchronously.
        waitFor(() -> body.getChildCount() > 0);
        return body;
    }

    /**
     * Checks that the splash handed off to the game exactly once, finished itself and reported
     * enter_game.
     */
    private void assertEntersGameOnce(ActivityController<GameSplashActivity> controller) {
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertTrue(stats().contains("enter_game"));
        // Destroying the splash and then letting 10 seconds of main-looper time pass gives any
        // leftover timer the chance to start the game a second time, which the null check below
        // would catch.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashShowsAGameOfferAndSkipEntersTheGame() throws Exception {
        // Gives the game-offer placement a sid, so the splash has an offer to show.
        GameOffersManagerTest.setSid(app, 9001);
        waitLongForAds();
        ActivityController<GameSplashActivity> controller = splash();
        adBody(controller.get());
        // Back does nothing on the splash.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.get().findViewById(com.duapps.ad.R.id.skip_view).performClick();
        assertEntersGameOnce(controller);
    }

    @Test
    public void splashShowsANativeAdAndItsTimerEntersTheGame() throws Exception {
        // Splash ad type 2 together with splash id 20 is the setting under which this test expects
        // a native ad.
        setInt(SharedPrefsUtils.KEY_SPLASH_AD_TYPE, 2);
        GameEventJSONParser.sSplashId = 20;
        waitLongForAds();
        // The first activity also loads the first page for the exit ad, just before the native
        // ad's load of it, so its pre-parse is settled before.
        TestSupport.preParseFirstPage(app);
        ActivityController<GameSplashActivity> controller = splash();
        ViewGroup body = adBody(controller.get());
        assertEquals("Runner 3", ((TextView) body.findViewById(com.duapps.ad.R.id.tv_title)).getText().toString());
        assertEquals("Play", ((TextView) body.findViewById(com.duapps.ad.R.id.btn_call_to_action)).getText().toString());
        // While the ad is showing, nothing has been started yet; the game starts only once 5
        // seconds of looper time let the splash's timer fire.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEntersGameOnce(controller);
    }

    @Test
    public void aNativeAdThatArrivesAfterSkipIsNotShown() throws Exception {
        setInt(SharedPrefsUtils.KEY_SPLASH_AD_TYPE, 2);
        GameEventJSONParser.sSplashId = 20;
        waitLongForAds();
        // While the server is held, the ad response cannot reach the splash, so the skip click is
        // guaranteed to come first. Closing the held server at the end of the block lets the
        // response arrive after the game has already started.
        try (AutoCloseable server = TestSupport.holdServer(app)) {
            ActivityController<GameSplashActivity> controller = splash();
            controller.get().findViewById(com.duapps.ad.R.id.skip_view).performClick();
            assertEntersGameOnce(controller);
        }
        // Runs the late ad delivery; it must neither add a view that starts anything nor trigger a
        // second start of the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void intervalTypeTakesNativeAdsAndGameOffersInTurn() throws Exception {
        // Type 3 with the interval string below makes consecutive splashes alternate between a
        // native ad and a game offer.
        setInt(SharedPrefsUtils.KEY_SPLASH_AD_TYPE, 3);
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SharedPrefsUtils.KEY_INTERSTITIAL_AD_WITH_OFFER, "1,1").commit();
        GameEventJSONParser.sSplashId = 20;
        GameOffersManagerTest.setSid(app, 9001);
        waitLongForAds();
        // Each call to splash() builds a new activity. The first one gets a native ad, which has a
        // title view; the second gets a game offer, which has none.
        ViewGroup first = adBody(splash().get());
        assertTrue(first.findViewById(com.duapps.ad.R.id.tv_title) != null);
        ViewGroup second = adBody(splash().get());
        // A game offer in portrait is its image over a blurred copy.
        assertNull(second.findViewById(com.duapps.ad.R.id.tv_title));
        assertEquals(2, second.getChildCount());
    }

    @Test
    public void withNoAdTheWaitAloneEntersTheGame() throws Exception {
        ActivityController<GameSplashActivity> controller = splash();
        // With no ad configured, nothing has started after 2900 ms, but the game has started by
        // 3100 ms. The wait therefore ends between those two points, and the ad body stays empty
        // throughout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, ((ViewGroup) controller.get().findViewById(com.duapps.ad.R.id.splash_ad_body)).getChildCount());
        assertEntersGameOnce(controller);
    }
}
