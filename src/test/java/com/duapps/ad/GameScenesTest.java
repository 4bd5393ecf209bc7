/*
 * Exercises the SDK's game scenes under Robolectric: parsing the scene config, the activity hooks
 * and their reports, scene events as stats lines, the start and end interstitials, the exit popup,
 * the simple offer wall and the more-games list. Before each test, setUp clears the SDK singletons
 * and static fields that Robolectric keeps between tests, then stores sid 9001. Most scene tests
 * go through startGame, which settles the first page's pre-parse, starts the network from CONFIG,
 * launches a launcher activity and waits until game offers and the exit ad's native cache are
 * filled, all before any scene event fires. Results are read from dialogs, popups, started intents
 * and the log lines that stats(), toolStats() and logs() collect.
 */
package com.duapps.ad;

import static com.duapps.ad.TestSupport.logs;
import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.toolStats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.games.GameOffersManager;
import com.duapps.ad.games.GameOffersManagerTest;
import com.duapps.ad.games.ManifestUtils;
import com.duapps.ad.games.MoreGamesActivity;
import com.google.android.gms.ads.AdDialog;
import com.ipl.iplclient.reporter.IplReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameScenesTest {

    /**
     * Maps each scene to its pid: start_game 21 with the Facebook interstitial id "fb-start",
     * end_game 22 with the AdMob id "am-end", exit_game 23, the offer wall 30 and the simple offer
     * wall 24; the tests check these ids in dialog text and in "sid=23" report lines.
     */
    static final String CONFIG = "{\"start_game\":{\"pid\":21,\"fbisids\":[\"fb-start\"]},"
            + "\"end_game\":{\"pid\":22,\"amisids\":[\"am-end\"]},\"exit_game\":{\"pid\":23},"
            + "\"enter_offer_wall\":{\"pid\":30},\"enter_simple_offer_wall\":{\"pid\":24}}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects each exitListener callback in arrival order; JUnit builds a new instance per test,
     * so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        TestSupport.resetSingletons("com.duapps.ad.list.cache.DuNativeAdsCache");
        // Nulling the GameAdManager singleton makes getInstance build a fresh manager, with a new
        // exit ad, for this test.
        TestSupport.setStatic("com.duapps.ad.GameAdManager", "sGameAdManager", null);
        // A last show time left over from an earlier test would make the interval check hold back
        // this test's first interstitial.
        TestSupport.setStatic("com.duapps.ad.InterstitialAd", "sLastInterAdShowTime", 0L);
        GameOffersManagerTest.setSid(app, 9001);
    }

    /**
     * Only activities started with this MAIN/LAUNCHER intent are used where the tests need the
     * game offers preloaded on start.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Starts the SDK from its scene config, creates the game's activity and waits for its ads. The
     * activity's loads of the first page start together, so its pre-parse is settled before.
     */
    private Activity startGame() throws Exception {
        TestSupport.preParseFirstPage(app);
        DuAdNetwork.init(app, CONFIG);
        Activity activity = Robolectric.buildActivity(Activity.class, launcher()).setup().get();
        // The game offers and the exit ad load separately, so the method waits for each one before
        // returning.
        waitFor(() -> GameOffersManager.getInstance().validAdCount() > 0);
        Field exitField = GameAdManager.class.getDeclaredField("mExitSceneAd");
        exitField.setAccessible(true);
        Field cacheField = ExitSceneAd.class.getDeclaredField("mNativeAdCaches");
        cacheField.setAccessible(true);
        // The exit ad is read once by reflection; the lambda below reads its cache list again on
        // each poll, so it sees entries added later.
        Object exit = exitField.get(GameAdManager.getInstance());
        waitFor(() -> !((List<?>) cacheField.get(exit)).isEmpty());
        return activity;
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper without moving the clock, unlike
        // waitFor, which advances it in 10 ms steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdkStartParsesScenesAndMonitorsActivities() throws Exception {
        // Pids are passed as strings; no end-game pid is set, so sEndGameId is checked below to
        // stay 0.
        DUGameAdInfo info = new DUGameAdInfo();
        info.setmVideoPID("20");
        info.setmStartGamePID("21");
        info.setmExitGamePID("23");
        // The activity loads the first page for the exit ad and at once for the game offers, so
        // its pre-parse is settled before: the count below is that state's.
        TestSupport.preParseFirstPage(app);
        DUGameAdNetwork.init(app, info, false);
        assertEquals(21, GameEventJSONParser.sStartGameId);
        assertEquals(23, GameEventJSONParser.sExitGameId);
        assertEquals(0, GameEventJSONParser.sEndGameId);

        // The controller is kept so the game activity can be paused and stopped after a second,
        // plain activity has started on top of it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class, launcher()).setup();
        // The launcher's start preloads the game offers.
        waitFor(() -> GameOffersManager.getInstance().validAdCount() == 8);
        Robolectric.buildActivity(Activity.class).setup();
        game.pause().stop();
        List<String> reports = logs(IplReporter.TAG);
        // The reporter's first two lines are the level reports, and the third carries a runtime
        // made of digits only, so its value is matched and not compared.
        assertEquals("[report LEVEL_1, report LEVEL_2]", reports.subList(0, 2).toString());
        assertTrue(reports.get(2).matches("record runtime=[0-9]+"));
        assertTrue(logs("AdActivityHooks").contains("paused android.app.Activity"));
    }

    @Test
    public void manifestCheckThrowsItsSnippetWhenAProviderIsMissing() {
        // The app's own package passes the check; the wrapper changes only the package name, and
        // for it the check must throw, with fail() catching the case where nothing is thrown.
        ManifestUtils.checkManifestDeclared(app);
        try {
            ManifestUtils.checkManifestDeclared(new ContextWrapper(app) {
                @Override
                public String getPackageName() {
                    return "com.example.other";
                }
            });
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("android:name=\"com.duapps.ad.stats.DuAdCacheProvider\""));
        }
    }

    @Test
    public void sceneEventsReachTheStatsEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameEvent.onEnterGame(activity);
        GameEvent.onStartGame(activity);
        GameEvent.onGameEnd(activity, true);
        GameEvent.onGameEnd(activity, false);
        // The stats line lists the IAP fields as amount_micros, currency_code, price, not in the
        // order the arguments are passed.
        GameEvent.onIAPSuccess("0.99", "990000", "USD");
        GameEvent.onEnterSetting(activity);
        GameEvent.onShowVideoAdCard();
        // The lucky video card logs the same "show_video_card" line as the plain one, so the
        // expected list has it twice.
        GameEvent.onShowLucklyVideoAdCard();
        assertEquals("[enter_game, game_start, game_end success=1, game_end success=0, "
                + "google_iap amount_micros=990000 currency_code=USD price=0.99, enter_setting, "
                + "show_video_card, show_video_card]", stats().toString());
    }

    private AdDialog dialog() {
        return (AdDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startAndEndInterstitialsShowUnlessThePlayerPaidForNoAds() throws Exception {
        Activity activity = startGame();
        GameEvent.onStartGameShowAd(activity);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertTrue(dialog().body.getText().toString().contains("fb-start"));
        dialog().close.performClick();
        idle();
        // Waits out the one-second gap within which a second interstitial is held back, so the
        // end-game ad can show.
        Thread.sleep(1000);
        GameEvent.onGameEnd(activity, true);
        waitFor(() -> dialog().isShowing());
        assertTrue(dialog().body.getText().toString().contains("am-end"));
        dialog().close.performClick();
        idle();

        Thread.sleep(1000);
        // After the player pays for no ads, dialogs and logs are cleared, so the null dialog below
        // proves neither scene showed one, while the stats still record both scene events.
        GameEvent.onPayForNoAds(activity, true);
        ShadowDialog.reset();
        ShadowLog.clear();
        GameEvent.onStartGameShowAd(activity);
        GameEvent.onGameEnd(activity, false);
        // Advances the clock one second so that any show posted with a delay would have run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[game_start, game_end success=0]", stats().toString());
    }

    /**
     * Turns each exit-ad callback into a word in events, giving the order-sensitive sequence the
     * exit test compares.
     */
    private final ExitSceneAd.ExitSceneAdListener exitListener = new ExitSceneAd.ExitSceneAdListener() {
        @Override public void onAdFail(int errorCode) { events.add("fail " + errorCode); }
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdDismissed() { events.add("dismissed"); }
        @Override public void onAdPresent() { events.add("present"); }
        @Override public void onAdClicked() { events.add("clicked"); }
        @Override public void onExit() { events.add("exit"); }
        @Override public void onEnterMoreGames() { events.add("more games"); }
        @Override public void onCancel() { events.add("cancel"); }
    };

    /**
     * Fires the exit scene, runs the tasks it posts, checks that the newest popup is showing and
     * hands back its content view for button clicks.
     */
    private View showExit(Activity activity) throws Exception {
        GameEvent.onExitGame(activity, exitListener);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void exitDialogShowsAnAdAndItsButtonsAct() throws Exception {
        Activity activity = startGame();
        View content = showExit(activity);
        ImageView image = content.findViewById(R.id.image);
        // The cover loads in the background, so the test waits until it is a bitmap before
        // checking the media area.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, content.findViewById(R.id.media_layout).getVisibility());
        // A click on the media area starts an ACTION_VIEW intent and records "clicked"; cancel
        // then dismisses the first popup.
        content.findViewById(R.id.media_layout).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        content.findViewById(R.id.cancel).performClick();

        // Each remaining button is pressed on a freshly shown popup, so every popup adds its own
        // "present" and "dismissed".
        showExit(activity).findViewById(R.id.exit_close).performClick();
        showExit(activity).findViewById(R.id.more_games).performClick();
        assertEquals(MoreGamesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        showExit(activity).findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        // remove(Object) takes out only the first "loaded"; the expected list has none, so it
        // assumes exactly one load callback.
        events.remove("loaded");
        // Per popup: media click then cancel gives present, clicked, dismissed, cancel; close
        // gives present, dismissed; more games and exit each add their own event after dismissed.
        assertEquals("[present, clicked, dismissed, cancel, present, dismissed, present, dismissed, more games, "
                + "present, dismissed, exit]", events.toString());
        // Each button reaches the event reports and the tool stats once each.
        List<String> exits = java.util.Arrays.asList("game_exit_cancel sid=23", "game_exit_close sid=23",
                "game_exit_more_games sid=23", "game_exit_yes sid=23");
        // Both sinks must hold the same four exit lines, in button order, once each, after
        // filtering on the "game_exit_" prefix.
        for (List<String> reports : java.util.Arrays.asList(stats(), toolStats())) {
            assertEquals(exits, reports.stream().filter(l -> l.startsWith("game_exit_")).collect(Collectors.toList()));
        }
    }

    @Test
    public void sceneAdsTornDownTakeALateImageAndAreBuiltAgainForTheNextScreen() throws Exception {
        Activity activity = startGame();
        // With no image in memory, the exit ad's cover arrives after the teardown below.
        TestSupport.resetSingletons("com.duapps.ad.base.imageloader.ImageDownloader");
        GameEvent.onExitGame(activity, exitListener);
        ImageView image = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.image);
        // The manager is torn down while the popup is open; the wait below shows the image view
        // still takes the late bitmap.
        GameAdManager.getInstance().destroy();
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        Activity next = Robolectric.buildActivity(Activity.class, launcher()).setup().get();
        // A new launcher activity opens the simple offer wall after destroy(), and its list
        // appearing shows the scene ads were built again.
        GameEvent.onEnterSimpleOfferWall(next, 7);
        waitFor(() -> shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.simple_offer_wall_list) != null);
    }

    @Test
    public void exitAdRetriesATimeOutOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built straight on a plain activity with pid 99, outside GameAdManager and the scene
        // config.
        ExitSceneAd exit = new ExitSceneAd(activity, 99);
        exit.setAdListener(exitListener);
        // The first timeout makes no callback, as the ad retries; the second reaches the listener
        // as "fail 3000".
        exit.mAdListArrivalListener.onAdError(AdError.TIME_OUT_ERROR);
        assertTrue(events.isEmpty());
        exit.mAdListArrivalListener.onAdError(AdError.TIME_OUT_ERROR);
        assertEquals("[fail 3000]", events.toString());
        // Waits until the retry's load answers, as "loaded" or as some other event after the
        // failure.
        waitFor(() -> events.contains("loaded") || events.size() > 1);
    }

    @Test
    public void simpleOfferWallShowsItsAdsWithPoints() throws Exception {
        Activity activity = startGame();
        GameEvent.onEnterSimpleOfferWall(activity, 7);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView list = content.findViewById(R.id.simple_offer_wall_list);
        waitFor(() -> list.getChildCount() > 0);
        // The wall lists five ads; each row's point button shows the points passed in, 7, as "+7".
        assertEquals(5, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("+7", ((TextView) row.findViewById(R.id.btn_point)).getText().toString());
        // The first row is "Runner 3" because the pre-parse results were settled before the page
        // was sorted.
        assertEquals("Runner 3", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        assertEquals("market://details?id=com.example.runner3", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreGamesListsRankedOffersAndReportsEachRowOnce() throws Exception {
        MoreGamesActivity activity = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.more_games_list);
        waitFor(() -> list.getChildCount() > 3);
        View first = list.getChildAt(0);
        // The first row shows its rank as an image with the text hidden, while the fourth shows
        // the rank as the text "4".
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_rank).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_rank).getVisibility());
        View fourth = list.getChildAt(3);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_rank)).getText().toString());
        // Counts the show reports for ad 1001 before rebuilding row 0 through the adapter; the
        // count must stay the same and equal 1, so a row is reported once however often its view
        // is built.
        long reports = toolStats().stream().filter(l -> l.startsWith("ad_show id=1001 ")).count();
        list.getAdapter().getView(0, null, list);
        assertEquals(reports, toolStats().stream().filter(l -> l.startsWith("ad_show id=1001 ")).count());
        assertEquals(1, reports);
        fourth.performClick();
        assertEquals("market://details?id=com.example.chess4", shadowOf(app).getNextStartedActivity().getDataString());
        // Opening the store link leaves the more-games activity running.
        assertFalse(activity.isFinishing());
    }
}
