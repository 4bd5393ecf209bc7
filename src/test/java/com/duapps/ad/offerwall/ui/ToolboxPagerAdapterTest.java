/*
 * Checks ToolboxPagerAdapter through an anonymous subclass that binds a string into a platform
 * list-item layout. Three items give three pages. instantiateItem inflates and binds a view that
 * also serves as the page's key. A destroyed page's view is reused for the next page, rebound to
 * its item and added back to the pager.
 */
package com.duapps.ad.offerwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolboxPagerAdapterTest {

    @Test
    public void inflatesBindsAndRecyclesPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolboxPagerAdapter<String> adapter = new ToolboxPagerAdapter<String>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("one", "two", "three")) {
            @Override
            public void bindView(View view, int position) {
                ((TextView) view).setText(getItem(position));
            }
        };
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        assertEquals(3, adapter.getCount());

        Object first = adapter.instantiateItem(pager, 0);
        assertTrue(adapter.isViewFromObject((View) first, first));
        assertEquals("one", ((TextView) first).getText().toString());
        // destroyItem puts the view aside, and the next instantiateItem returns that same view,
        // even for another position.
        adapter.destroyItem(pager, 0, first);
        Object reused = adapter.instantiateItem(pager, 2);
        assertSame(first, reused);
        assertEquals("three", ((TextView) reused).getText().toString());
        // The reused view is attached to the pager again after being destroyed.
        assertSame(pager, ((View) reused).getParent());
    }
}
