/*
 * Checks the interstitial that MainSceneInterstitial shows over an activity using an offer from
 * GameOffersManager: the popup's views, the store link its click opens, the stats it logs and the
 * show, fail and dismiss callbacks. Offers come from GameOffersManagerTest.loadOffers. After each
 * show the main looper is idled, so the popup and callbacks posted there have run before the
 * assertions.
 */
package com.duapps.ad.games;

import static com.duapps.ad.TestSupport.stats;
import static com.duapps.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainSceneInterstitialTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // setup takes the activity through create, start and resume, so it can host a popup
        // window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainSceneInterstitial.getInstance().setAdListener(new MainSceneInterstitial.MainInterstitialAdListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdShowFail() { events.add("fail"); }
            @Override public void onAdDismiss() { events.add("dismiss"); }
        });
    }

    /**
     * Loads offers and shows the interstitial, then takes the popup from the application shadow's
     * record of the latest window.
     */
    private PopupWindow show() throws Exception {
        GameOffersManagerTest.loadOffers(app);
        MainSceneInterstitial.getInstance().show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void showsAnOfferThatOpensItsStorePage() throws Exception {
        PopupWindow popup = show();
        assertEquals("[show]", events.toString());
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ImageView image = content.findViewById(R.id.image);
        // The cover image arrives asynchronously; a BitmapDrawable means the load has finished.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(stats().contains("game_offer_show"));

        content.findViewById(R.id.container).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Puzzle 1 is the first cached offer, so the store intent targets its package.
        assertEquals("market://details?id=com.example.puzzle1", store.getDataString());
        assertTrue(stats().contains("game_offer_click"));

        content.findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
        // Closing dismisses the popup and reports dismiss after show.
        assertEquals("[show, dismiss]", events.toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsIconTitleDescriptionAndButton() throws Exception {
        View content = show().getContentView();
        assertEquals("Puzzle 1", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Play", ((TextView) content.findViewById(R.id.button)).getText().toString());
        assertTrue(((TextView) content.findViewById(R.id.desc)).getText().toString().startsWith("A plain game ad"));
        ImageView icon = content.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon loads asynchronously, like the cover image.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withoutAnOfferNothingShows() throws Exception {
        // No offers have been loaded, so show reports fail and opens no popup.
        MainSceneInterstitial.getInstance().show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail]", events.toString());
        activity.finish();
        // Calling show again, now on a finished activity, reports a second fail.
        MainSceneInterstitial.getInstance().show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail, fail]", events.toString());
    }
}
