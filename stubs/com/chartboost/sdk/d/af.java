/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: the owner of the impression
 * callbacks, with the executor their tasks go to. It holds only what com.chartboost.sdk.d.ab uses.
 */
package com.chartboost.sdk.d;

import com.chartboost.sdk.b.a_2;
import com.chartboost.sdk.e_2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class af {

    /** Where the callback tasks run. */
    final Executor a;
    /** Shows impressions. */
    final e_2 d;
    /** The SDK's settings. */
    final b_2 e = new b_2();

    public af(Executor executor, e_2 display) {
        this.a = executor;
        this.d = display;
    }

    /** The settings: the locations that may show, and the mode (0 chains a shown callback). */
    static class b_2 {
        final Set<String> c = new HashSet<>();
        int a;

        boolean f(String location) {
            return c.contains(location);
        }
    }

    /** A callback task: its code says which (5 shown, 6 failed, 7 not shown). */
    class a_2 implements Runnable {
        final int a;
        final String b;
        final ag c;
        final com.chartboost.sdk.b.a_2.b_2 d;

        a_2(int code, String location, ag request, com.chartboost.sdk.b.a_2.b_2 error) {
            this.a = code;
            this.b = location;
            this.c = request;
            this.d = error;
        }

        @Override
        public void run() {
        }
    }
}
