/*
 * Tests the callbacks of ab against an owner whose executor only collects the Runnables it is
 * given. Each test therefore reads the queued tasks and their codes instead of running them.
 */
package com.chartboost.sdk.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.b.a_2;
import com.chartboost.sdk.b.d_2;
import com.chartboost.sdk.e_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbTest {

    private final List<Runnable> queued = new ArrayList<>();
    private final e_2 display = new e_2();
    /**
     * queued::add serves as the executor, so posted tasks wait in this list in the order they were
     * posted.
     */
    private final af owner = new af(queued::add, display);
    private final ag request = new ag("main_menu");
    private final ab callbacks = new ab(owner, request);

    /**
     * Reads the i-th queued task, checks that it carries the location and this request, and
     * returns its field a.
     */
    private int code(int i) {
        af.a_2 task = (af.a_2) queued.get(i);
        assertEquals("main_menu", task.b);
        assertSame(request, task.c);
        return task.a;
    }

    @Test
    public void shownImpressionQueuesCodeFive() {
        owner.e.c.add("main_menu");
        d_2 impression = new d_2();
        callbacks.a(impression);
        assertEquals(1, impression.l);
        assertEquals(1, display.a.size());
        assertTrue(impression.r);
        assertEquals(1, queued.size());
        assertEquals(5, code(0));
    }

    @Test
    public void shownImpressionChainsOnlyWhenEveryCheckPasses() {
        owner.e.c.add("main_menu");
        d_2 flagged = new d_2();
        // Each impression differs from the first test in one field: n, p.b, or the owner's e.a.
        // All three still reach display.a, but none is marked and nothing is queued.
        flagged.n = 1;
        callbacks.a(flagged);
        d_2 unit = new d_2();
        unit.p.b = 1;
        callbacks.a(unit);
        owner.e.a = 1;
        d_2 mode = new d_2();
        callbacks.a(mode);
        assertEquals(3, display.a.size());
        assertFalse(flagged.r || unit.r || mode.r);
        assertTrue(queued.isEmpty());
    }

    @Test
    public void refusedLocationAndClosedQueueCodeSeven() {
        d_2 impression = new d_2();
        callbacks.a(impression);
        assertEquals(1, impression.l);
        assertTrue(display.a.isEmpty());
        // Both the first call and c() queue code 7, without the location having been added to the
        // owner.
        callbacks.c(impression);
        assertEquals(7, code(0));
        assertEquals(7, code(1));
    }

    @Test
    public void failureQueuesCodeSixWithItsError() {
        d_2 impression = new d_2();
        a_2.b_2 error = new a_2.b_2("no fill");
        callbacks.a(impression, error);
        assertEquals(6, code(0));
        // The queued task holds the very error object passed in.
        assertSame(error, ((af.a_2) queued.get(0)).d);
    }
}
