/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: shows impressions and builds the
 * tasks that tell the SDK about them.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.b.d_2;

import java.util.ArrayList;
import java.util.List;

public class e_2 {

    /** The impressions shown, in order. */
    public final List<d_2> a = new ArrayList<>();

    public void a(d_2 impression) {
        a.add(impression);
    }

    /** A task with a code, about one impression. */
    public class c_2 implements Runnable {
        public final int a;
        public d_2 d;

        public c_2(int code) {
            this.a = code;
        }

        @Override
        public void run() {
        }
    }
}
