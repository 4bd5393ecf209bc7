/*
 * Robolectric tests of the native ad. They load an inventory ad by pid, including a click that
 * opens its market page and a second load served from the cache. They also load a Facebook ad from
 * placement ids and check the errors for a null placement id and for no active network. Each load
 * attaches a listener that appends to events, then polls until something has been recorded.
 */
package com.duapps.ad;

import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.duapps.ad.internal.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DuNativeAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset SDK and a fresh resumed activity.
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * waitFor only checks that events is not empty. A later load through this helper therefore
     * returns at once unless events was cleared first, as errorsReachTheListener does.
     */
    private DuNativeAd load(DuNativeAd ad) throws Exception {
        ad.setMobulaAdListener(new DuAdListener() {
            @Override public void onError(DuNativeAd nativeAd, AdError error) { events.add("error " + error.getErrorCode()); }
            @Override public void onAdLoaded(DuNativeAd nativeAd) { events.add("loaded"); }
            @Override public void onClick(DuNativeAd nativeAd) { events.add("click"); }
        });
        ad.load();
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void loadsAnInventoryAdForAPid() throws Exception {
        DuNativeAd ad = load(new DuNativeAd(activity, 9001, 2));
        assertEquals("[loaded]", events.toString());
        assertEquals("Puzzle 1", ad.getTitle());
        assertEquals("Play", ad.getCallToAction());
        assertTrue(ad.getImageUrl().endsWith("cover_1.png"));
        assertFalse(Utils.isFacebookNativeAd(ad));
        View view = new View(activity);
        ad.registerViewForInteraction(view);
        view.performClick();
        assertEquals("[loaded, click]", events.toString());
        // The click opens the market page for the ad's package, the same URI form ToolClickHandler
        // builds when an app is not installed.
        assertEquals("market://details?id=com.example.puzzle1", shadowOf(app).getNextStartedActivity().getDataString());
        // The second ad of the cache comes without a new request.
        ad.load();
        // Three events means loaded, click, and then the second load's loaded.
        waitFor(() -> events.size() == 3);
        assertEquals("Racing 2", ad.getTitle());
    }

    @Test
    public void loadsAFacebookAdFromPlacementIds() throws Exception {
        DuNativeAd ad = load(new DuNativeAd(activity, 5, Arrays.asList("fb-native"), 1, "offerwall"));
        assertEquals("[loaded]", events.toString());
        assertTrue(Utils.isFacebookNativeAd(ad));
        assertTrue(Utils.isFacebookAvailable());
        assertEquals("fb", ad.getRealSource().getAdSource());
        assertEquals("Sponsored fb-native", ad.getTitle());
        // The ad returns the very data object its real source holds.
        assertSame(ad.getRealSource().getOrgAdData(), ad.getOrgAdData());
        View view = new View(activity);
        ad.registerViewForInteraction(view);
        view.performClick();
        assertEquals("[loaded, click]", events.toString());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // A list holding one null placement id yields error 1001.
        load(new DuNativeAd(activity, 5, Collections.singletonList((String) null), 1, "offerwall"));
        assertEquals("[error 1001]", events.toString());
        events.clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, and the pid load then fails with
        // 1000.
        shadowOf(cm).setActiveNetworkInfo(null);
        load(new DuNativeAd(activity, 9001, 1));
        assertEquals("[error 1000]", events.toString());
    }
}
