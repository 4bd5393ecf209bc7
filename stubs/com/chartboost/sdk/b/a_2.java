/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: holds the impression error type.
 */
package com.chartboost.sdk.b;

public class a_2 {

    /** An impression error. */
    public static class b_2 {
        public final String a;

        public b_2(String message) {
            this.a = message;
        }
    }
}
