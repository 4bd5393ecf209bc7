package com.duapps.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.PreParseCacheParser;
import com.duapps.ad.base.ToolboxRequestManager;
import com.duapps.ad.base.ToolboxRestCallback;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.offerwall.ads.DownloadAdsManager2;
import com.duapps.ad.stats.ToolStatsHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLog;

/**
 * Helpers for tests that run the SDK under Robolectric.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; the SDK answers from background threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Drops the named classes' singletons, which Robolectric keeps from test to test. */
    public static void resetSingletons(String... classNames) throws Exception {
        for (String name : classNames) {
            Field field = Class.forName(name).getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Sets a static field, for state that Robolectric keeps from test to test. */
    public static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void resetSdk() throws Exception {
        resetSingletons("com.duapps.ad.base.ToolboxRequestManager",
                "com.duapps.ad.base.PreParseCacheParser",
                "com.duapps.ad.base.ToolboxLicenseManager",
                "com.duapps.ad.games.GameOffersManager",
                "com.duapps.ad.games.MainSceneInterstitial");
    }

    /** The ads of the offer list's first page whose links are pre-parsed (preParseCacheType 2). */
    private static final long[] PRE_PARSED_IDS = {1003, 1006, 1009, 1012, 1015, 1018};

    /**
     * Waits until the pre-parse results of the first page's ads are all in. A load of the page
     * after that sorts on a known state: the usable ads, from "Runner 3", first.
     */
    public static void waitForPreParse(Context context) throws Exception {
        PreParseCacheParser parser = PreParseCacheParser.getInstance(context);
        Method result = PreParseCacheParser.class.getDeclaredMethod("getResult", long.class);
        result.setAccessible(true);
        waitFor(() -> {
            for (long id : PRE_PARSED_IDS) {
                if ((Integer) result.invoke(parser, id) == 0) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Loads the first page as the SDK does and waits for its pre-parse, for a test whose own
     * loads of that page start together, so that none of them sorts on a part of the results.
     */
    public static void preParseFirstPage(Context context) throws Exception {
        DownloadAdsManager2 ads = new DownloadAdsManager2(1, context, null);
        ads.loadAds(1);
        waitFor(() -> ads.getValidCount() > 0);
        ads.getDLAds();
        ads.destroy();
        waitForPreParse(context);
    }

    /**
     * Holds the offer server's answers, as a slow server does, until the returned release runs.
     * The release lets them go and runs what they post to the main looper, so that none of it
     * reaches a later test.
     */
    public static AutoCloseable holdServer(Context context) {
        CountDownLatch held = new CountDownLatch(1);
        ToolboxRequestManager server = ToolboxRequestManager.getInstance(context);
        server.getNativeOfferWall(0, 1, onStart(() -> held.await(30, TimeUnit.SECONDS)), 1);
        return () -> {
            held.countDown();
            // The server answers in turn, so this request starts once the held ones are answered.
            CountDownLatch answered = new CountDownLatch(1);
            server.getNativeOfferWall(0, 1, onStart(() -> {
                answered.countDown();
                return null;
            }), 1);
            waitFor(() -> answered.getCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        };
    }

    private static ToolboxRestCallback<AdModel> onStart(Callable<?> start) {
        return new ToolboxRestCallback<AdModel>() {
            @Override
            public void onStart() {
                try {
                    start.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onSuccess(int code, AdModel model) {
            }

            @Override
            public void onFail(int code, String reason) {
            }
        };
    }

    /** Draws the activity's window into target/NAME.png, for a person to look at. */
    public static void screenshot(android.app.Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * Draws a window's root view into target/NAME.png. A first frame starts what scrolls, and the
     * second, a second later, shows where it came to rest.
     */
    public static void screenshot(android.view.View decor, String name) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The reports that reached the DU stats edge, one line each. */
    public static List<String> stats() {
        return logs(DuAdNetwork.STATS_TAG);
    }

    /** The reports that reached the DU tool stats edge, one line each. */
    public static List<String> toolStats() {
        return logs(ToolStatsHelper.TAG);
    }

    /** The lines logged under the tag, in order. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
