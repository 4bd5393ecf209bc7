/*
 * Runs the whole app in a single test and narrates it on standard output. The main looper's
 * virtual clock drives every delay, through run(). Each step ends with printReports, which prints
 * the log lines gathered since the previous call and then clears them, so each block of output
 * belongs to its own step. The shot field numbers the screenshots in the order they are taken. The
 * splash has to hand off to the game activity first, because the AdManager and GameEvent calls are
 * all made with that activity.
 */
package net.lanrabex.game.ballbattle;

import static com.duapps.ad.TestSupport.screenshot;
import static com.duapps.ad.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.duapps.ad.GameEvent;
import com.duapps.ad.GameEventJSONParser;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.stats.ToolStatsHelper;
import com.google.android.gms.ads.AdDialog;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import net.lanrabex.game.ballbattle.ads.AdManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric: the application and launcher from the manifest, the splash,
 * then the game activity; then plays the part of Unity's scripts, which call AdManager and
 * GameEvent. It prints what each step shows and writes a screenshot of each screen to target/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The count of screenshots taken so far. It is incremented before each file is named, so the
     * first file gets 01.
     */
    private int shot;

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /**
     * Advances the main looper's clock by time and runs every task that falls due within it;
     * posted delays and timers move forward only through this.
     */
    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Prints what reached the log tags of Unity, the analytics, the DU stats and the DU tool stats
     * since last time.
     */
    private static void printReports() {
        // Only the four tags checked below are printed; log lines under any other tag are dropped
        // when the log is cleared.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (UnityPlayer.TAG.equals(item.tag)) {
                say("  Unity message: " + item.msg);
            } else if (FirebaseAnalytics.TAG.equals(item.tag)) {
                say("  analytics: " + item.msg);
            } else if (DuAdNetwork.STATS_TAG.equals(item.tag)) {
                say("  DU stats: " + item.msg);
            } else if (ToolStatsHelper.TAG.equals(item.tag)) {
                say("  DU tool stats: " + item.msg);
            }
        }
        // Clearing the log makes the next call report only what happened after this one.
        ShadowLog.clear();
    }

    private void screen(Activity activity, String name) throws Exception {
        window(activity.getWindow().getDecorView(), name);
    }

    private void window(View root, String name) throws Exception {
        // After two screenshots, window(root, "banner") increments shot to 3 and writes
        // screen_03_banner.
        String file = String.format("screen_%02d_%s", ++shot, name);
        screenshot(root, file);
        say("  screenshot target/" + file + ".png");
    }

    private Activity startNext(Activity from) {
        // Reads the next start recorded by the shadow application, removing it from the queue, and
        // builds and sets up the activity class that start names.
        Intent next = shadowOf(app).getNextStartedActivity();
        say("  started " + next.getComponent().getShortClassName());
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void start() throws Exception {
        // onCreate has already run by this point, so these ids are whatever the application's
        // start left in the parser.
        say("application " + app.getClass().getName() + " started the ad SDK: start game pid "
                + GameEventJSONParser.sStartGameId + ", exit game pid " + GameEventJSONParser.sExitGameId);
        say("SDK configuration (its server is not here): game-offer sid 9001");
        // Committed before the splash is built, so the splash reads this sid when it looks for a
        // game offer.
        app.getSharedPreferences(SharedPrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SharedPrefsUtils.KEY_MAIN_INTERSTITIAL_SID, 9001).commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher activity the manifest declares; if the manifest declared none,
        // the list would be empty and get(0) would throw.
        String launcher = launchers.get(0).activityInfo.name;
        say("launcher: " + launcher);
        // Naming the class explicitly makes the intent match the component the framework would
        // launch.
        main.setClassName(app, launcher);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
                .setup().get();
        android.view.ViewGroup body = splash.findViewById(com.duapps.ad.R.id.splash_ad_body);
        waitFor(() -> body.getChildCount() > 0);
        // The extra second lets the ad's images settle before the screenshot is taken, and the 5
        // seconds after it let the splash start the game.
        run(Duration.ofSeconds(1));
        say("splash shows a game offer");
        screen(splash, "splash");
        run(Duration.ofSeconds(5));
        Activity game = startNext(splash);
        screen(game, "game");
        printReports();

        say("Unity: AdManager.loadInterstitial / isInterstitialReady / showInterstitial");
        // The AdManager is obtained with the game activity, so its dialogs and the banner attach
        // to that activity.
        AdManager ads = AdManager.getInstance(game);
        ads.loadInterstitial();
        // The 100 ms of looper time let the load's posted callbacks run before readiness is
        // checked.
        run(Duration.ofMillis(100));
        say("  interstitial ready: " + ads.isInterstitialReady());
        ads.showInterstitial();
        run(Duration.ofMillis(100));
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        say("  shows: " + dialog.body.getText().toString().replace('\n', ' '));
        window(dialog.getWindow().getDecorView(), "interstitial");
        // Closing the dialog and then idling lets the close callbacks post their Unity messages
        // before the reports are printed.
        dialog.close.performClick();
        run(Duration.ofMillis(100));
        printReports();

        say("Unity: AdManager.loadRewardAd / isRewardReady / showRewardAd(\"rewarded_video\", \"continue\")");
        ads.loadRewardAd();
        run(Duration.ofMillis(100));
        say("  reward ready: " + ads.isRewardReady());
        ads.showRewardAd("rewarded_video", "continue");
        dialog = (AdDialog) ShadowDialog.getLatestDialog();
        say("  shows: " + dialog.body.getText().toString().replace('\n', ' ') + ", watched to the end");
        // Waiting the full play time counts the video as watched. AdManagerTest shows that a close
        // after PLAY_MS reports rewardSuccess, while an earlier close reports rewardFail.
        run(Duration.ofMillis(RewardedVideoAd.PLAY_MS));
        window(dialog.getWindow().getDecorView(), "rewarded_video");
        dialog.close.performClick();
        run(Duration.ofMillis(100));
        printReports();

        say("Unity: AdManager.loadBannerAd / isBannerReady / showBanner");
        ads.loadBannerAd();
        run(Duration.ofMillis(100));
        say("  banner ready: " + ads.isBannerReady());
        ads.showBanner();
        run(Duration.ofMillis(100));
        // The banner is a PopupWindow, so it is looked up on the shadow application and not among
        // the dialogs.
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        say("  shows a banner at the bottom: " + banner.isShowing());
        window(banner.getContentView().getRootView(), "banner");
        printReports();

        say("Unity: GameEvent.onEnterGame, onStartGame, onStartGameShowAd, onGameEnd, onEnterSetting");
        GameEvent.onEnterGame(game);
        GameEvent.onStartGame(game);
        GameEvent.onStartGameShowAd(game);
        GameEvent.onGameEnd(game, true);
        GameEvent.onEnterSetting(game);
        // The five events are posted together, and one second of looper time lets all their
        // reports be logged before printing.
        run(Duration.ofSeconds(1));
        printReports();

        say("Unity: GameEvent.onExitGame");
        GameEvent.onExitGame(game);
        run(Duration.ofSeconds(1));
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        say("  shows the exit dialog: " + exit.isShowing());
        // A further second lets the exit dialog finish its layout before the screenshot is taken.
        run(Duration.ofSeconds(1));
        window(exit.getContentView().getRootView(), "exit_dialog");
        // Cancelling the exit dialog closes it, which keeps the game activity in use for the steps
        // that follow.
        exit.getContentView().findViewById(com.duapps.ad.R.id.cancel).performClick();
        printReports();

        say("Unity: GameEvent.onEnterOfferWall(activity, 10)");
        GameEvent.onEnterOfferWall(game, 10);
        Activity wall = startNext(game);
        // Two seconds give the started activity time to load its list before its screenshot is
        // taken.
        run(Duration.ofSeconds(2));
        screen(wall, "offer_wall");
        printReports();

        say("Unity: GameEvent.onEnterMoreGames");
        GameEvent.onEnterMoreGames(game);
        Activity more = startNext(game);
        run(Duration.ofSeconds(2));
        screen(more, "more_games");
        printReports();
        say("done");
    }
}
