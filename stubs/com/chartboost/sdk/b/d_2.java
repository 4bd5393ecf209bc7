/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: an impression and its state flags.
 */
package com.chartboost.sdk.b;

public class d_2 {

    public int l;
    public int n;
    public boolean r;
    public final a_2 p = new a_2();

    /** The impression's ad unit; b == 1 marks one that reports no shown callback. */
    public static class a_2 {
        public int b;
    }
}
