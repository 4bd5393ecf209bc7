/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: an ad request, for its location.
 */
package com.chartboost.sdk.d;

public class ag {

    /** The location the request is for. */
    final String b;

    public ag(String location) {
        this.b = location;
    }
}
